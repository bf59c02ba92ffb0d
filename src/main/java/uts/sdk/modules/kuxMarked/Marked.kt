package uts.sdk.modules.kuxMarked

import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSError
import io.dcloud.uts.UTSPromise
import io.dcloud.uts.await
import io.dcloud.uts.wrapUTSPromise

/**
 * Marked
 */
open class Marked : I_Marked {

	override var defaults: MarkedOptions = _getDefaults()

	/**
	 * parse takes the block path and parseInline the inline path. Both are the same closure built
	 * with a different block flag.
	 */
	override var parse: (source: String, options: MarkedOptions?) -> Any? = parseMarkdown(true)

	override var parseInline: (source: String, options: MarkedOptions?) -> Any? = parseMarkdown(false)

	/**
	 * 设置 `marked` 参数
	 * @param opt 希望设置的参数
	 * @returns marked 实例
	 */
	override fun setOptions(opt: MarkedOptions): I_Marked {
		if (opt.async != null) defaults.async = opt.async
		if (opt.breaks != null) defaults.breaks = opt.breaks
		if (opt.extensions != null) defaults.extensions = opt.extensions
		if (opt.gfm != null) defaults.gfm = opt.gfm
		if (opt.hooks != null) defaults.hooks = opt.hooks
		if (opt.pedantic != null) defaults.pedantic = opt.pedantic
		if (opt.renderer != null) defaults.renderer = opt.renderer
		if (opt.silent != null) defaults.silent = opt.silent
		if (opt.tokenizer != null) defaults.tokenizer = opt.tokenizer
		if (opt.walkTokens != null) defaults.walkTokens = opt.walkTokens
		return this
	}

	/**
	 * A new object with each field of the argument, or of defaults where the argument has none. A
	 * null argument yields a copy of defaults.
	 */
	fun combineOptions(options: MarkedOptions? = null): MarkedOptions {
		if (options == null) {
			return combineOptions(defaults)
		}
		return MarkedOptions(
			async = options.async ?: defaults.async,
			breaks = options.breaks ?: defaults.breaks,
			extensions = options.extensions ?: defaults.extensions,
			gfm = options.gfm ?: defaults.gfm,
			hooks = options.hooks ?: defaults.hooks,
			pedantic = options.pedantic ?: defaults.pedantic,
			renderer = options.renderer ?: defaults.renderer,
			silent = options.silent ?: defaults.silent,
			tokenizer = options.tokenizer ?: defaults.tokenizer,
			walkTokens = options.walkTokens ?: defaults.walkTokens
		)
	}

	override fun lexer(src: String, options: MarkedOptions?): TokensList {
		return Lexer.lex(src, options ?: defaults)
	}

	/**
	 * 语法解析
	 * @param tokens
	 * @param options
	 * @returns
	 */
	override fun parser(tokens: UTSArray<NodesToken>, options: MarkedOptions?): String {
		return Parser.parse(tokens, options ?: defaults)
	}

	/**
	 * Parse Markdown
	 *
	 * @param block
	 * @returns
	 */
	private fun parseMarkdown(
		block: Boolean
	): (source: String, options: MarkedOptions?) -> Any? {
		val parse = fun(source: String, options: MarkedOptions?): Any? {
			var src = source;
			return wrapUTSPromise {
				// The merged options serve this call alone; the shared defaults stay as they are.
				val defaults = combineOptions(options) // 合并 MarkedOptions 对象
				// A null silent or async counts as false. With silent set, errors become an HTML
				// message instead of a throw or rejection.
				val throwError = onError(defaults.silent == true, defaults.async == true);
				// 异步运行校验
				if (this@Marked.defaults.async == true && options?.async == false) {
					// The caller's own async = false meets defaults that an extension or
					// setOptions set to true.
					return@wrapUTSPromise throwError(UTSError("marked(): The async option was set to true by an extension. Remove async: false from the parse options object to return a Promise."));
				}

				if (defaults.hooks != null) {
					// Hooks get the merged options and the block flag before they are asked for a
					// lexer or parser.
					defaults.hooks!!.options = defaults;
					defaults.hooks!!.block = block;
				}

				// 词法分析器：优先使用 hooks 提供的实现
				val provideLexer: Any? = if (defaults.hooks != null) {
					defaults.hooks!!.provideLexer()
				} else if (block) {
					{ _src: String, _options: MarkedOptions -> Lexer.lex(_src, _options) }
				} else {
					{ _src: String, _options: MarkedOptions -> Lexer.lexInline(_src, _options) }
				}

				// 语法解析器：优先使用 hooks 提供的实现
				var provideParser: Any?
				if (defaults.hooks != null) {
					provideParser = defaults.hooks!!.provideParser()
				} else {
					provideParser = { _tokens: UTSArray<NodesToken>, _options: MarkedOptions ->
						if (block) {
							Parser.parse(_tokens, _options)
						} else {
							Parser.parseInline(_tokens, _options)
						}
					}
				}

				// The async path chains preprocess, lexing, processAllTokens, parsing and
				// postprocess as promise steps. Any rejection goes through throwError.
				if (defaults.async == true) {
					return@wrapUTSPromise UTSPromise.resolve(if (defaults.hooks != null) {
								defaults.hooks!!.preprocess(src);
							} else {
								src;
							}).then(onfulfilled = fun(_src: String): TokensList {
								return (provideLexer as (String, MarkedOptions) -> TokensList)(_src, defaults);
							}).then(onfulfilled = fun(tokens: TokensList): Any? {
								if (defaults.hooks != null) {
									return defaults.hooks!!.processAllTokens(tokens);
								}
								return tokens;
							}).then(onfulfilled = fun(tokens: Any?): String {
								if (defaults.walkTokens != null) walkTokens(tokens as UTSArray<NodesToken>, defaults.walkTokens!!);
								return (provideParser as (tokens: UTSArray<NodesToken>, options: MarkedOptions?) -> String)(tokens as UTSArray<NodesToken>, defaults);
							}).then(onfulfilled = fun(output: String): String {
								if (defaults.hooks != null) {
									return defaults.hooks!!.postprocess(output);
								}
								return output;
							}).catch(onrejected = fun(e: Any?): Any? {
								if (e is UTSError) {
									return throwError(e);
								}
								return throwError(UTSError((e as? Throwable)?.message ?: "" + e));
							});
				}
				try {
					if (defaults.hooks != null) {
						src = defaults.hooks!!.preprocess(src);
					};
					var tokens: Any? = null;
					var result: String = "";
					// 在 io 线程中完成词法分析与语法解析
					await(UTSPromise<Any> { resolve, reject ->
						UTSAndroid.getDispatcher("io").async({ _ ->
							try {
								// Lexing and parsing run on the io dispatcher. The rendered text
								// comes back through result, and the promise carries only the
								// tokens.
								tokens = (provideLexer as (String, MarkedOptions) -> TokensList)(src, defaults);
								if (defaults.hooks != null) {
									tokens = defaults.hooks!!.processAllTokens(tokens as TokensList);
								};
								if (defaults.walkTokens != null) walkTokens(tokens as UTSArray<NodesToken>, defaults.walkTokens!!);

								// Parser: parse
								result = (provideParser as (tokens: UTSArray<NodesToken>, options: MarkedOptions?) -> String)(
									if (UTSArray.isArray(tokens)) tokens as UTSArray<NodesToken> else (tokens as TokensList).tokens,
									defaults
								);
								// resolve is reached only after result is assigned, so result is
								// ready once await returns.
								resolve(tokens!!);
							} catch (e: Throwable) {
								reject(e);
							}
						}, null);
					});
					if (defaults.hooks != null) {
						result = defaults.hooks!!.postprocess(result);
					};
					return@wrapUTSPromise result;
				} catch (e: Throwable) {
					// Any other Throwable becomes a UTSError with its own message.
					if (e is UTSError) {
						return@wrapUTSPromise throwError(e);
					} else {
						return@wrapUTSPromise throwError(UTSError(e.message ?: "" + e))
					}
				}
			}
		}

		return parse
	}

	/** Calls the callback for each token and, after it, for the tokens nested in it. */
	private fun walkTokens(tokens: UTSArray<NodesToken>, callback: (token: NodesToken) -> Any) {
		for (token in tokens) {
			callback(token)
			token.tokens?.let { walkTokens(it, callback) }
			token.items?.let { walkTokens(it, callback) }
			token.header?.forEach { walkTokens(it.tokens, callback) }
			token.rows?.forEach { row -> row.forEach { walkTokens(it.tokens, callback) } }
		}
	}

	/**
	 * onError 处理函数
	 *
	 * @param silent
	 * @param async
	 * @returns
	 */
	fun onError(silent: Boolean, async: Boolean): (UTSError) -> Any? {
		return fun(e: UTSError): Any? {
			// This mutates the passed error itself, appending the report line before it is shown
			// or thrown.
			e.message = e.message + "\nPlease report this to https://repo.example/issues."
			if (silent) {
				var msg =
					"<p>An error occurred:</p><pre>" + escape("" + (e.message), true) + "</pre>";
				if (async) {
					return UTSPromise.resolve(msg)
				}
				return msg
			}
			if (async) {
				return UTSPromise.reject<Any?>(e)
			}
			throw e
		}
	}
}
