package uni.UNIC50103A

import io.dcloud.uniapp.runtime.UniLayoutConstraintSize
import io.dcloud.uniapp.runtime.UniTextLayout
import io.dcloud.uniapp.vue.toRaw
import io.dcloud.uts.*
import io.dcloud.uts.Date
import io.dcloud.uts.Math
import uts.sdk.modules.kuxMarked.NodesToken
import kotlin.properties.Delegates

/**
 * Turns a markdown body that keeps growing into a token list, one line per run, and handles code
 * blocks, then math, then plain markdown.
 */
open class ParseMarkdown {
    open lateinit var updateCallBack: (UTSArray<NodesToken>) -> Unit;
    /**
     * 以深拷贝的token列表回调更新
     */
    open fun doUpdateCallBack () {
        // The JSON round-trip gives the callback a copy, so changes made through it don't reach
        // markdownTokenList.
        this.updateCallBack(JSON.parse<UTSArray<NodesToken>>(JSON.stringify(this.markdownTokenList)) as UTSArray<NodesToken>);
    }
    open var markdownTokenList: UTSArray<NodesToken> = UTSArray();
    /**
     * 解析任务锁
     */
    open var parseLock: Boolean by Delegates.notNull();

    /**
     * 当前已经解析到原md文本的位置index
     */
    open lateinit var readyParseMdIndex: Number;

    /**
     * 上一次解析的代码块元素处理的那一行文本
     */
    open lateinit var lastParseLineCodeText: String;
    /**
     * 上次调用任务的msgBody参数字符串长度，用于避免较旧的任务持续占用锁，后续的任务无法获得锁
     */
    open lateinit var oldMsgBodyLength: Number;

    /**
     * 若当前解析任务锁已占用，这里保存调用的timer id，供额外次调用取消
     */
    open lateinit var nextTaskTimer: Number;
    constructor (updateCallBack: (UTSArray<NodesToken>) -> Unit) {
        this.updateCallBack = updateCallBack;
        this.parseLock = false;
        this.readyParseMdIndex = 0;
        this.lastParseLineCodeText = "";
        this.oldMsgBodyLength = 0;
        this.nextTaskTimer = 0;
    }
    /**
     * 启动防冲突解析任务
     */
    open fun runTask (msgBody: String): Unit {
        // 遇到新的字符串长度更短的情况，抛弃所有可能是batter的任务
        if (msgBody.length < this.oldMsgBodyLength) {
            return;
        }
        this.oldMsgBodyLength = msgBody.length;
        // Only one retry is pending at a time, and it always carries the latest msgBody.
        if (this.nextTaskTimer != 0) {
            clearTimeout(this.nextTaskTimer);
            this.nextTaskTimer = 0;
        }
        if (this.parseLock) {
            // While a run holds the lock, the same body is retried after 300 ms instead of running
            // in parallel.
            this.nextTaskTimer = setTimeout(fun(){
                this.runTask(msgBody);
            }
            , 300);
            return;
        }
        // 上锁
        this.parseLock = true;
        // Each run takes at most one new line, up to and including its first newline, so
        // readyParseMdIndex advances one line at a time.
        var readyToParse: String = msgBody.slice(this.readyParseMdIndex);
        if (readyToParse.includes("\n")) {
            readyToParse = readyToParse.split("\n")[0] + "\n";
        }
        this.readyParseMdIndex += readyToParse.length;
        // Closed tokens are assumed to cover a prefix of msgBody, so the sum of their raw lengths
        // is where unsettled text begins. Each run re-parses from there up to readyParseMdIndex.
        val consumeIndex = this.markdownTokenList.filter(fun(item): Boolean {
            return item.isClose == true;
        }
        ).map(fun(item): Number {
            return item.raw?.length ?: 0;
        }).reduce(fun(a, b): Number {
            return a + b;
        }
        , 0);
        this.parseCodeTask(msgBody.slice(consumeIndex, this.readyParseMdIndex)).then(fun(textAfterCode: String) {
            this.parseMathTask(textAfterCode).then(fun(textAfterMath: String) {
                this.parseMarkdownTask(textAfterMath);
                this.parseLock = false;
                val lastTokenRawLength = if (this.markdownTokenList.length > 0) {
                    this.markdownTokenList.get(this.markdownTokenList.length - 1)!!.raw?.length ?: 0;
                }
                 else {
                    0;
                }
                ;
                // Reschedule while msgBody still has unread text or the tokens, last one included,
                // don't yet reach its end.
                if ((this.readyParseMdIndex < msgBody.length) || (consumeIndex + lastTokenRawLength) < msgBody.length) {
                    this.nextTaskTimer = setTimeout(fun(){
                        this.runTask(msgBody);
                    }
                    , 300);
                }
            }
            );
        }
        );
    }

    /**
     * 解析数学公式
     */
    open fun parseMathTask (markdownText: String): UTSPromise<String> {
        return UTSPromise<String>(fun(resolve, _){
            // 是否有独立公式起止标志
            // A single $ is a mark only when a closing $ follows on its line; otherwise it is text.
            val mathSplitMarkIndex = markdownText.search(UTSRegExp("\\\$\\\$|\\\$(?=[^\$\\n]*\\\$)|\\\\\\[|\\\\\\(|\\\\begin\\{[a-zA-Z*]+\\}", ""));
            // 未找到起始标识，提前结束
            if (mathSplitMarkIndex == -1) {
                resolve(markdownText);
                return;
            }
            // 存在起始标识，提取其之前的markdown文本继续md文本解析
            if (mathSplitMarkIndex != 0) {
                val previousMarkdown = this.markedLexer(markdownText.slice(0, mathSplitMarkIndex));
                // 因为异步的原因，暂存的最后一个节点可能是未解析完，需要补闭合
                previousMarkdown.forEach(fun(item){
                    item.isClose = true;
                }
                );
                // 推入新元素之前，先去除列表里的非闭合元素
                this.markdownTokenList = this.markdownTokenList.filter(fun(item): Boolean {
                    return item.isClose == true;
                }
                );
                this.markdownTokenList.push(*toRaw(previousMarkdown).toTypedArray());
                this.doUpdateCallBack();
                // Resolving "" leaves nothing for the later tasks in this run. The next run starts
                // at the math mark, because the closed tokens now end there.
                resolve("");
                return;
            }
            // 剩余文本起始即是数学公式起始标志
            // 公式起始标识
            val startMarkMatch = markdownText.match(UTSRegExp("\\\$\\\$|\\\$|\\\\\\[|\\\\\\(|\\\\begin\\{[a-zA-Z*]+\\}", ""));
            // 对应的结束标识
            var end_mark: String?;
            var mark_string = startMarkMatch!![0]!!;
            if (mark_string.startsWith("\\begin{")) {
                // "\\begin{" is 7 characters, so "\\begin{equation}" gives the end mark
                // "\\end{equation}".
                end_mark = "\\end{" + mark_string.slice(7);
            }
             else {
                end_mark = mathMarkMap.get(mark_string);
            }
            // 定位公式结束标志位置index
            var matchEndIndex = markdownText.slice(mark_string.length).indexOf(end_mark!!);
            if (matchEndIndex == -1) {
                // 未能匹配到结束标识: wait for more text; once the answer has ended, the mark is text
                resolve(if (markdownText.includes(uniAiXRenderEndMark)) markdownText else "");
                return;
            }
            // 找到成对的结束标识，尝试提取纯公式文本
            // 截取完整的包括起始和结束标识的数学公式文本
            val mathTextShell = markdownText.slice(0, matchEndIndex + mark_string.length + end_mark.length);
            // 提取数学公式文本本体
            val pureMathText = (fun (): String {
                if (mark_string.startsWith("\\begin{")) {
                    return mathTextShell;
                }
                // This removes as many characters from the end as the start mark has, which
                // matches only because each end mark is as long as its start mark. \begin blocks
                // are kept whole, delimiters included.
                return mathTextShell.slice(mark_string.length, -1 * mark_string.length);
            }
            )();
            WebRenderer.callMethod(_uO("action" to "katexRender", "pureMathText" to pureMathText), fun(result: UTSJSONObject) {
                val imageDataURL = result.get("imageDataURL") as String?;
                val resultHtml = result.get("resultHtml") as String?;
                val token = NodesToken(type = "math", raw = mathTextShell, href = imageDataURL, html = resultHtml, isClose = true, uniqueId = this.getUniqueId(this.markdownTokenList.length));
                val noCloseIndex = this.markdownTokenList.findIndex(fun(item: NodesToken): Boolean {
                    return item.isClose == false;
                }
                );
                // The rendered formula takes the place of the first unclosed token, which is its
                // partial rendering, if there is one.
                if (noCloseIndex != -1) {
                    this.markdownTokenList.set(noCloseIndex, token);
                }
                 else {
                    this.markdownTokenList.push(token);
                }
                this.doUpdateCallBack();
                resolve("");
            }
            );
        }
        );
    }

    /**
     * 测量字体大小在一行的时候的容积，返回像素数
     */
    open fun measureTextWidth (text: String, fontSize: Number): Number {
        val layout = UniTextLayout();
        layout.setText(text);
        layout.setFontSize(fontSize + "px");
        val layoutSize = UniLayoutConstraintSize();
        val result = layout.measure(layoutSize);
        // 16 px is added to the measured single-line width as padding.
        val patch_width = 16;
        return result.width + patch_width;
    }

    /**
     * 扩展后的lexer
     */
    open fun markedLexer (markdownText: String): UTSArray<NodesToken> {
        val res = marked.lexer(markdownText, null);
        val tokens = res.tokens;
        tokens.forEach(fun(item, index){
            item.uniqueId = this.getUniqueId(index);
            item.isClose = true;
            if (item.type == "table") {
                item.rows?.forEach(fun(rowItem){
                    rowItem.forEach(fun(row_cell_item){
                        // Asterisks are removed so emphasis markers don't count toward the width.
                        // Cells are measured at 14 px and headers at 16 px.
                        row_cell_item.width = this.measureTextWidth(row_cell_item.text.replace(UTSRegExp("\\*", "g"), ""), 14);
                    }
                    );
                }
                );
                item.header?.forEach(fun(header_cell_item){
                    header_cell_item.width = this.measureTextWidth(header_cell_item.text.replace(UTSRegExp("\\*", "g"), ""), 16);
                }
                );
            }
        }
        );
        // 只有最后一个元素的闭合状态需要按类型判定
        val lastRes = tokens[tokens.length - 1]!!;
        val blankLineClosedTypes = _uA<String>("list", "code", "blockquote", "html");
        val lineEndClosedTypes = _uA<String>("paragraph", "heading", "hr", "def", "space");
        val alwaysClosedTypes = _uA<String>("table", "text", "strong", "em", "del", "link", "image", "codespan");
        // Block types are closed only once their raw text contains a blank line; a code block
        // only by parseCodeTask, at its closing fence, since its code may hold blank lines.
        if (blankLineClosedTypes.includes(lastRes.type!!)) {
            lastRes.isClose = lastRes.type != "code" && lastRes.raw!!.includes("\n\n");
            return tokens;
        }
        // These types close as soon as their raw text ends with a newline.
        if (lineEndClosedTypes.includes(lastRes.type!!)) {
            lastRes.isClose = lastRes.raw!!.endsWith("\n");
            return tokens;
        }
        if (alwaysClosedTypes.includes(lastRes.type!!)) {
            lastRes.isClose = true;
            return tokens;
        }
        console.error("未知元素类型", lastRes);
        return tokens;
    }

    /**
     * 将md文本中完整的代码块用代码高亮剥离，返回剩余文本
     * @param reassignedMarkdownText {string} 未解析的文本
     * @return {Promise<string>}promise resolve的内容是截取掉代码块部分的文本
     */
    open fun parseCodeTask (reassignedMarkdownText: String): UTSPromise<String> {
        var `__reassignedMarkdownText` = reassignedMarkdownText;
        return UTSPromise<String>(fun(resolve, _){
            // 找到没有被闭合的代码块元素
            val codeBlockIndex: Number = this.markdownTokenList.findIndex(fun(item: NodesToken): Boolean {
                return item.type == "code" && item.isClose == false;
            }
            );
            // 无未解析的代码块
            if (codeBlockIndex == -1) {
                resolve(`__reassignedMarkdownText`);
                return;
            }
            val nonSyntaxHighlighted = this.markdownTokenList.get(codeBlockIndex);
            // 文本须以代码块起始标记开头
            if ((nonSyntaxHighlighted == null) || (`__reassignedMarkdownText`.split("\n").length <= 0) || `__reassignedMarkdownText`.startsWith("```") == false) {
                resolve(`__reassignedMarkdownText`);
                return;
            }
            val result = `__reassignedMarkdownText`.split("\n");
            val lang = result[0].slice(3);
            nonSyntaxHighlighted.lang = lang;
            var result_join = result.slice(1).join("\n");
            var closeCodeBlockSymbol = "```\n";
            val match_index = result_join.indexOf(closeCodeBlockSymbol);
            // 截取包括最后一个```的完整代码字符串
            // 找到成对的```\n永远代表着最后一段代码的结束
            if (match_index != -1) {
                // 7 + 1 covers the opening fence (3), the newline after the language (1) and the
                // closing "```\n" (4). For "```js\nabc\n```\n" the values are lang 2, match_index
                // 4 and raw length 14.
                nonSyntaxHighlighted.raw = `__reassignedMarkdownText`.slice(0, lang.length + match_index + 7 + 1);
                // 真正的只有代码本身文本的字符串
                result_join = result_join.slice(0, match_index);
            }
             else {
                // 当然可能是代码块还没生成完的片段
                nonSyntaxHighlighted.raw = `__reassignedMarkdownText`;
            }
            // 末行若是尚未写完的结束标记，则从代码文本中去掉
            val lastLine = result.slice(-1)[0];
            // "```".includes() is true for "`", "``" and "```", a closing fence still being typed,
            // and those characters are cut from the code text. The empty check is needed because
            // "" is included in every string.
            if ("```".includes(lastLine) && lastLine != "") {
                result_join = result_join.slice(0, -1 * lastLine.length);
            }
            nonSyntaxHighlighted.text = result_join.trim().toString();
            // 代码块文本数组最后一项可能比高亮记录多（代码块明明还没完，但是多一个空行的情况），或者等于高亮记录
            val len = nonSyntaxHighlighted.codeTokens?.length ?: 0;
            val result_join_array = result_join.split("\n");
            // 忽略到达文末这件事
            var codelineIndex = (fun (): Number {
                if (len == 0) {
                    return 0;
                }
                return len - 1;
            }
            )();
            var lastCode: String? = result_join_array[codelineIndex];
            val sameAsLastLine = this.lastParseLineCodeText == lastCode;
            // 语法糖，调用时如果是替换已经存在的某一次解析结果的话，记录这里的代码语句的闭合情况，调用者自行判断覆写还是常规地接在末尾
            val codeLineCloseReplace = !sameAsLastLine;
            // If that line is unchanged, move on to the next line. When no lines are left,
            // lastCode becomes null and nothing is highlighted.
            if (sameAsLastLine) {
                if (len < result_join_array.length) {
                    codelineIndex = codelineIndex + 1;
                    if (codelineIndex > (result_join_array.length - 1)) {
                        // 尽管字面文本最后一个是换行符\n，但是实际并不返回用户回车产生的空行，所以到达末尾说明代码已经尽完
                        lastCode = "";
                    }
                     else {
                        lastCode = result_join_array[codelineIndex];
                    }
                }
                 else {
                    lastCode = null;
                }
            }
            // The block is complete only once the closing fence is found and every line has a
            // highlight entry.
            var parseComplete = match_index != -1 && len == result_join_array.length;
            this.lastParseLineCodeText = lastCode ?: "";
            if (lastCode != null) {
                parseCode(lastCode, lang).then(fun(highlighted: ParseCodeRes){
                    val tokens = highlighted.tokens;
                    if (highlighted.error != null) {
                        // When the highlighter fails on a mermaid block, the whole block text is
                        // rendered to an image instead.
                        if (lang == "mermaid") {
                            // Mermaid图解析
                            WebRenderer.callMethod(object : UTSJSONObject() {
                                var action: String = "renderMermaid";
                                var mermaidText: String = result_join;
                            }, fun(rendered: UTSJSONObject) {
                                val imageDataURL = rendered["imageDataURL"] as String;
                                if (imageDataURL.length > 0) {
                                    nonSyntaxHighlighted.href = imageDataURL;
                                }
                                `__reassignedMarkdownText` = this.afterParseCodeTask(match_index != -1, `__reassignedMarkdownText`, nonSyntaxHighlighted);
                                resolve(`__reassignedMarkdownText`);
                            }
                            );
                        }
                         else {
                            // 不等于-1说明当前代码块元素已经存在最初的完整闭合
                            `__reassignedMarkdownText` = this.afterParseCodeTask(match_index != -1, `__reassignedMarkdownText`, nonSyntaxHighlighted);
                            this.doUpdateCallBack();
                            resolve(`__reassignedMarkdownText`);
                        }
                        return;
                    }
                    tokens.forEach(fun(item, index){
                        // Ids take the form "<block id>_r_<line>_c_<token>", for example
                        // "…_r_2_c_0".
                        item.uniqueId = nonSyntaxHighlighted.uniqueId + "_r_" + codelineIndex.toString(10) + "_c_" + index.toString(10);
                    }
                    );
                    if (nonSyntaxHighlighted.codeTokens == null) {
                        nonSyntaxHighlighted.codeTokens = _uA(tokens);
                    }
                     else if (codeLineCloseReplace) {
                        nonSyntaxHighlighted.codeTokens!!.set(len - 1, tokens);
                    }
                     else {
                        nonSyntaxHighlighted.codeTokens!!.push(tokens);
                    }
                    `__reassignedMarkdownText` = this.afterParseCodeTask(parseComplete, `__reassignedMarkdownText`, nonSyntaxHighlighted);
                    resolve(`__reassignedMarkdownText`);
                }
                ).`catch`(fun(_e: Any?) {
                    console.warn("代码高亮解析器返回的错误信息：", _e);
                    resolve(`__reassignedMarkdownText`);
                }
                );
                return;
            }
            // 之前解析过的代码部分没有变化，不再高亮
            `__reassignedMarkdownText` = this.afterParseCodeTask(parseComplete, `__reassignedMarkdownText`, nonSyntaxHighlighted);
            resolve(`__reassignedMarkdownText`);
        }
        );
    }

    open fun afterParseCodeTask (parseComplete: Boolean, reassignedMarkdownText: String, codeToken: NodesToken): String {
        var `__reassignedMarkdownText` = reassignedMarkdownText;
        // An unclosed block stops this run. "" is returned so no text after the block is parsed
        // yet.
        if (!parseComplete) {
            this.doUpdateCallBack();
            // 还未完成闭合，只能递归调用
            setTimeout(fun(){
                this.runTask(`__reassignedMarkdownText`);
            }
            , 300);
            return "";
        }
        // 更新当前代码块节点的闭合情况为true
        codeToken.isClose = true;
        this.doUpdateCallBack();
        // The block's raw text is cut from the front, and the rest goes on to math and markdown
        // parsing.
        `__reassignedMarkdownText` = `__reassignedMarkdownText`.slice(codeToken.raw!!.length);
        return `__reassignedMarkdownText`;
    }

    open fun getUniqueId (index: Number): String {
        // 由时间戳、序号和随机数拼成的id
        return Date.now().toString(10) + "_" + index.toString(10) + "_" + Math.floor(Math.random() * 100000).toString(10).padStart(5, "0");
    }

    /**
     * markdown元素解析
     */
    open fun parseMarkdownTask (markdownText: String): Unit {
        if (markdownText.length == 0) {
            return;
        }
        // 解析完整的文本
        val result = this.markedLexer(markdownText);
        if (result.length != 0) {
            // 一个array最后一个元素的isClose为实时状态，其他元素的isClose都为true，辅助判定更新
            // 运行解析返回的结果加到原暂存数组里
            val noCloseIndex = this.markdownTokenList.findIndex(fun(item: NodesToken): Boolean {
                return item.isClose == false;
            }
            );
            if (noCloseIndex != -1) {
                result.forEach(fun(item, index){
                    // Tokens are overwritten from the first unclosed index onward, which replaces
                    // the stale tail, and any extra tokens are appended.
                    var nowIndex = noCloseIndex + index;
                    if (nowIndex < this.markdownTokenList.length) {
                        this.markdownTokenList.set(nowIndex, item);
                    }
                     else {
                        this.markdownTokenList.push(item);
                    }
                }
                );
            }
             else {
                this.markdownTokenList.push(*toRaw(result).toTypedArray());
            }
            // 开始处理面对特殊语句的边界情况
            // 只产生出一个已闭合的段落时，和上个元素的文本拼起来可能是表格或列表
            val nowToken = result[0];
            val mergeTypes = _uA<String>("table", "list", "paragraph");
            // A lone closed paragraph after a table, list or paragraph may belong to it. The two
            // raws are re-lexed together, and if they give one token of another type, it replaces
            // the last two.
            if ((result.length == 1) && (nowToken.type == "paragraph") && (nowToken.isClose == true) && (this.markdownTokenList.length > 1) && mergeTypes.includes(this.markdownTokenList.get(this.markdownTokenList.length - 2)!!.type!!)) {
                val mergedRaw = this.markdownTokenList.get(this.markdownTokenList.length - 2)!!.raw!! + this.markdownTokenList.get(this.markdownTokenList.length - 1)!!.raw!!;
                val parsedRes = this.markedLexer(mergedRaw);
                // 合并后类型发生变化，用合并结果替换最后两个元素
                if ((parsedRes.length == 1) && parsedRes[0].type != nowToken.type) {
                    this.markdownTokenList.set(this.markdownTokenList.length - 2, parsedRes[0]);
                    this.markdownTokenList.splice(this.markdownTokenList.length - 1, 1);
                }
            }
            this.doUpdateCallBack();
        }
    }

}
