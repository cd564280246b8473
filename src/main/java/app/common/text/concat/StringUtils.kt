/*
 * Builds strings from prefixes, numbers and objects, either by plain concatenation or by appending
 * to a StringBuilder the caller passes in. It also creates small maps and Ref holders, and
 * forwards messages to Android logging, the library logger or a failure callback. The functions
 * keep no shared state. Those given a builder change it in place, so the text they append stays
 * there after the call.
 */
@file:JvmName("StringUtils")

package app.common.text.concat

import android.util.Log
import androidx.fragment.app.Fragment
import com.sobot.chat.api.ZhiChiApiImpl
import com.sobot.chat.api.apiUtils.SobotBaseUrl
import com.sobot.chat.core.http.callback.StringResultCallBack
import com.sobot.chat.utils.LogUtils
import com.sobot.chat.utils.ResourceUtils
import com.umeng.commonsdk.debug.UMLogUtils
import json.convert.TypeUtils
import kotlin.jvm.internal.Ref
import org.xmlpull.v1.XmlPullParser

/**
 * String plus writes the number as decimal text, so concatInt("id=", 5) gives "id=5".
 */
fun concatInt(prefix: String, value: Int): String = prefix + value

fun concatLong(prefix: String, value: Long): String = prefix + value

fun concatFragment(prefix: String, receiver: androidx.fragment.app.Fragment, suffix: String): String = prefix + receiver + suffix

fun concatClass(prefix: String, receiver: Class<*>): String = prefix + receiver

/**
 * A null receiver is written as the text null, so concatObject("x=", null) gives "x=null".
 */
fun concatObject(prefix: String, receiver: Any?): String = prefix + receiver

fun concatThree(a: String, b: String, c: String): String = a + b + c

/**
 * Returns the whole content of the builder, including any text it held before, not just the part
 * appended here.
 */
fun appendMakeUrl(prefix: String, receiver: StringBuilder): String = receiver.append(UMLogUtils.makeUrl(prefix)).toString()

fun appendBaseIp(receiver: StringBuilder, suffix: String): String = receiver.append(SobotBaseUrl.getBaseIp()).append(suffix).toString()

fun appendTwo(receiver: StringBuilder, a: String, b: String): String = receiver.append(a).append(b).toString()

fun appendPositionDescription(parser: XmlPullParser, receiver: StringBuilder, suffix: String): String = receiver.append(parser.positionDescription).append(suffix).toString()

fun newBuilder(receiver: String): StringBuilder = StringBuilder().append(receiver)

fun newBuilderPair(receiver: String, first: String): StringBuilder = StringBuilder().append(receiver).append(first)

fun newBuilderFive(receiver: String, a: String, b: String, c: String, d: String): StringBuilder = StringBuilder().append(receiver).append(a).append(b).append(c).append(d)

/**
 * If b equals receiver, the second put replaces the first, so the map holds one entry mapping that
 * key to c.
 */
fun newHashMap(receiver: String, a: String, b: String, c: String): HashMap<String, String> {
    val map = HashMap<String, String>()
    map[receiver] = a
    map[b] = c
    return map
}

fun newIntRef(receiver: Any?): Ref.IntRef {
    // The receiver is passed to TypeUtils.Types.requireNonNull first. The IntRef returned starts at 0 and does not
    // depend on receiver.
    TypeUtils.Types.requireNonNull(receiver)
    return Ref.IntRef()
}

fun onFailureResString(receiver: ZhiChiApiImpl, resName: String, callBack: StringResultCallBack, e: Exception) {
    callBack.onFailure(e, ResourceUtils.getResString(ZhiChiApiImpl.a(receiver), resName))
}

fun logErrorException(message: String, e: Exception, tag: String) {
    // Concatenating e uses its toString, so the log line carries the exception's class and message
    // but not its stack trace.
    Log.e(tag, message + e)
}

fun logErrorThrowable(message: String, e: Throwable, tag: String) {
    Log.e(tag, message + e)
}

fun logDebugFragment(receiver: StringBuilder, fragment: Fragment, tag: String) {
    receiver.append(fragment)
    Log.d(tag, receiver.toString())
}

/**
 * appendWithChar(sb, "a", ':', "b") adds "a:b" to sb; nothing is returned, so the caller reads sb.
 */
fun appendWithChar(receiver: StringBuilder, prefix: String, sep: Char, suffix: String) {
    receiver.append(prefix)
    receiver.append(sep)
    receiver.append(suffix)
}

fun logInfoWithPrefix(receiver: StringBuilder, suffix: String, e: Exception) {
    receiver.append(ZhiChiApiImpl.a())
    receiver.append(suffix)
    LogUtils.i(receiver.toString(), e)
}

fun appendFour(receiver: StringBuilder, a: String, b: String, c: String, d: String) {
    receiver.append(a)
    receiver.append(b)
    receiver.append(c)
    receiver.append(d)
}

fun putBuilderIntoMap(receiver: StringBuilder, value: String, mutableMap: MutableMap<String, String>, key: String) {
    receiver.append(value)
    // Any value already stored under key is replaced by the builder's full text.
    mutableMap.put(key, receiver.toString())
}

fun concatIntAlt(prefix: String, value: Int): String = prefix + value

fun concatStrings(a: String, b: String): String = a + b

fun newObjectRef(receiver: Any?): Ref.ObjectRef<Any?> {
    // The ObjectRef returned holds null in its element and does not depend on receiver.
    TypeUtils.Types.requireNonNull(receiver)
    return Ref.ObjectRef<Any?>()
}
