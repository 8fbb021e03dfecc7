package net.ax.agent

import java.net.URI

/** The only desktop service the browser agent may drive. Any other
 *  scheme/host/port/userinfo/path/query fails closed; fixed literals, no DNS. */
const val REMOTE_URL = "https://203.0.113.10/desktop/v1/mobile"

fun isRemotePage(value: String?): Boolean = try {
    // Null or unparsable input yields false, since an empty URI has no scheme.
    val u = URI(value ?: "")
    // Port -1 means no port was written; the path must match exactly.
    u.scheme == "https" && u.host == "203.0.113.10" &&
        (u.port == -1 || u.port == 443) && u.rawUserInfo == null &&
        u.rawPath == "/desktop/v1/mobile" && u.rawQuery == null
} catch (_: Exception) { false }
