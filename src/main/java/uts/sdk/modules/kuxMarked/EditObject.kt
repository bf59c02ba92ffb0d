/*
 * replace returns an EditObject, so calls can be chained; getRegex returns a UTSRegExp.
 */
package uts.sdk.modules.kuxMarked

import io.dcloud.uts.UTSObject
import io.dcloud.uts.UTSRegExp

open class EditObject (
    var replace: (name: Any, rawvalue: Any) -> EditObject,
    var getRegex: () -> UTSRegExp
) : UTSObject()
