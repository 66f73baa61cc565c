package app.data

import android.text.TextUtils
import okhttp3.OkHttpClient
import okhttp3.Request

class UrlResolver  {
    companion object {
        /**
         * Blocking network call, so it must run off the main thread. It returns "" for null or
         * empty input, for an error status and on any exception.
         */
        fun resolveUrl(input: String?): String {
            if (TextUtils.isEmpty(input))
                return ""
            try {
                val client = OkHttpClient()
                val request = Request.Builder()
                        .url(input!!)
                        .build()
                val response = client.newCall(request).execute()
                if (!response.isSuccessful) {
                    response.close()
                    return ""
                }
                return response.body()?.string() ?: ""
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            return ""
        }
    }
}
