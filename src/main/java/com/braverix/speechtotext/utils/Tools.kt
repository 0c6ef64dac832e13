/*
 * Gathers app-wide helpers: file-extension parsing, clipboard read and write, a click debounce
 * flag, phone-number matching, toasts, bitmap decoding, RecyclerView scroll offset and search
 * highlighting. Clipboard, toast and highlight colour all go through MyApplication.instance(), so
 * the application must already exist. The only mutable state is lastClickTime, shared by every
 * reader of isFastClick.
 */
package com.braverix.speechtotext.utils

import android.content.ClipData
import android.content.ClipDescription
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.braverix.speechtotext.R
import com.braverix.speechtotext.ui.MyApplication
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.util.regex.Pattern

/**
 * 公共方法
 */
object Tools {

    /**
     * 防重复点击间隔(1秒)
     */
    private const val FAST_CLICK_DELAY_TIME = 1000
    /**
     * Starts at 0, so the first isFastClick read is always false because the current time is far
     * past 1000 ms.
     */
    private var lastClickTime: Long = 0

    /**
     * Returns the text after the last dot. "a.tar.gz" gives "gz" and ".bashrc" gives "bashrc", but
     * "file." gives "" because split drops the trailing empty piece.
     */
    @JvmStatic
    fun getFormatName(fileName: String): String? {
        val fileNameString = fileName.trim { it <= ' ' }
        val strings =
            fileNameString.split("\\.".toRegex()).toTypedArray()
        return if (strings.size >= 2) {
            strings[strings.size - 1]
        } else ""
    }

    /**
     * 复制到系统粘贴板
     */
    fun copyClipboard(content: String) {
        val clipboardManager =
            MyApplication.instance().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
        val clipData = ClipData.newPlainText("copyText", content)
        // The !! throws if the service is missing, so the success toast shows only after the clip
        // is set.
        clipboardManager!!.setPrimaryClip(clipData)
        showToast("复制成功!")
    }

    /**
     * 获取系统粘贴板的内容
     */
    fun pasteClipboard(): String {
        var content = ""
        val clipboardManager =
            MyApplication.instance().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
        if (clipboardManager!!.hasPrimaryClip() && clipboardManager.primaryClipDescription!!
                .hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)
        ) {
            val clipData = clipboardManager.primaryClip
            // Only the first item of the clip is read.
            val item = clipData!!.getItemAt(0)
            if (item != null) {
                // A text-less item, such as one holding only a URI, yields the empty string.
                content = item.text?.toString() ?: ""
            }
        }
        return content
    }

    /**
     * 清空系统粘贴板的内容
     */
    fun clearClipboard() {
        val clipboardManager =
            MyApplication.instance()
                .getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
        if (clipboardManager != null) {
            try {
                // If there is no primary clip, the !! throws and the catch only logs, leaving the
                // clipboard as it was. Otherwise the text assignment replaces the clip with empty
                // text.
                clipboardManager.setPrimaryClip(clipboardManager.primaryClip!!)
                clipboardManager.text = ""
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    /**
     * 判断两次点击的间隔，如果小于1000，则认为是多次无效点击
     */
    val isFastClick: Boolean
        get() {
            // Every read also records the time, so reads 500 ms apart make the second true, and a
            // read 1500 ms later is false.
            val time = System.currentTimeMillis()
            val fast = time - lastClickTime < FAST_CLICK_DELAY_TIME
            lastClickTime = time
            return fast
        }

    /**
     * 正则匹配手机号
     */
    fun isMobileNo(mobiles: String): Boolean {
        // matches() needs the whole string: 11 digits, a leading 1, then 3 to 9. So "13812345678"
        // passes and "+8613812345678" fails.
        val p = Pattern.compile("[1][3456789]\\d{9}")
        val m = p.matcher(mobiles)
        return m.matches()
    }

    /**
     * 全局Toast提示
     */
    @JvmStatic
    fun showToast(msg: String?) {
        // Null or empty messages show nothing.
        if (TextUtils.isEmpty(msg)) {
            return
        }
        Toast.makeText(MyApplication.instance(), msg, Toast.LENGTH_SHORT).show()
    }

    /**
     * 从文件解码图片
     */
    @Throws(IOException::class)
    fun decodeFile(file: String): Bitmap? {
        var b: Bitmap? = null
        var fis: FileInputStream? = null
        try {
            // A missing file throws FileNotFoundException to the caller, while the finally still
            // closes any opened stream.
            fis = FileInputStream(file)
            b = decodeInputStream(fis)
        } finally {
            fis?.close()
        }
        return b
    }

    private fun decodeInputStream(inputStream: InputStream): Bitmap? {
        var b: Bitmap? = null
        val option = BitmapFactory.Options()
        option.inPurgeable = true
        option.inInputShareable = true
        // Any Throwable, including OutOfMemoryError, is swallowed and null is returned.
        try {
            b = BitmapFactory.decodeStream(inputStream, null, option)
        } catch (e: Throwable) {
        }
        return b
    }

    /**
     * 获取RecyclerView滑动距离
     */
    fun RecyclerView.getScollXDistance(): Triple<Int, Int, Int> {
        // The cast throws unless a LinearLayoutManager is set. The result is (first visible
        // position, how far that item is scrolled past the left edge, total offset assuming equal
        // widths). For example, position 3, width 200 and left -50 give (3, 50, 650).
        val layoutManager: LinearLayoutManager = layoutManager as LinearLayoutManager
        val position = layoutManager.findFirstVisibleItemPosition()
        val firstVisiableChildView = layoutManager.findViewByPosition(position)
        if (firstVisiableChildView != null) {
            val itemWidth = firstVisiableChildView.width
            return Triple(position, -firstVisiableChildView.left, position * itemWidth - firstVisiableChildView.left)
        }
        // With no child at that position, such as an empty list where position is -1, both offsets
        // are 0.
        return Triple(position, 0, 0)
    }

    /**
     * 用于搜索，高亮显示
     */
    fun matcherSearchTitle(text: String, keyword: String): CharSequence? {
        val s = SpannableString(text)
        val editKey = escapeExprSpecialWord(keyword)
        val editText = escapeExprSpecialWord(text)
        // An empty keyword returns the text unstyled.
        if (!editText.contains(editKey) || TextUtils.isEmpty(editKey)) return s

        try {
            // The escaped keyword matches literally against the original text, so "a.b" becomes
            // "a\.b" and does not match "axb".
            val pattern = Pattern.compile(editKey)
            val matcher = pattern.matcher(s)
            // Each non-overlapping match gets its own colour span.
            while (matcher.find()) {
                val start = matcher.start()
                val end = matcher.end()
                s.setSpan(
                    ForegroundColorSpan(
                        ContextCompat.getColor(
                            MyApplication.instance(),
                            R.color.color_blue_1F98FF
                        )
                    ),
                    start,
                    end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return s
    }

    private fun escapeExprSpecialWord(keyword: String): String {
        var keyword = keyword
        if (!TextUtils.isEmpty(keyword)) {
            // Backslash comes first so the backslashes added for later characters are not escaped
            // again.
            val fbsArr = arrayOf("\\", "$", "(", ")", "*", "+", ".", "[", "]", "?", "^", "{", "}", "|")
            for (key in fbsArr) {
                if (keyword.contains(key)) {
                    keyword = keyword.replace(key, "\\$key")
                }
            }
        }
        return keyword
    }


}
