/*
 * Base for fragments. onCreateView inflates the subclass layout, and onViewCreated restores
 * funType before calling initData and then init. Clicks pass through Tools.isFastClick before
 * reaching onViewClick. selectFile and selectImage store a funType and launch a picker.
 * onActivityResult turns the returned URI into a path with ContentUtil and hands it, with that
 * funType, to onSelectedFile. Private helpers copy a content URI into the app's files directory
 * under a name prefixed with a timestamp.
 */
package com.braverix.speechtotext.ui.base

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.braverix.speechtotext.ui.dialog.LoadingDialog
import com.braverix.speechtotext.utils.ContentUtil
import com.braverix.speechtotext.utils.Tools
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

abstract class BaseFragment : Fragment(), View.OnClickListener {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(getLayoutResId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Restoring here, before initData, lets subclass setup see the value saved by
        // onSaveInstanceState; with no saved state, the current value stays.
        funType = savedInstanceState?.getInt("funType") ?: funType
        initData()
        init()
    }

    /**
     * 获取布局ID
     */
    abstract fun getLayoutResId(): Int

    open fun init() {}

    /**
     * 数据初始化
     */
    abstract fun initData()

    /**
     * 控件点击事件触发
     */
    abstract fun onViewClick(view: View?)

    /**
     * Searches the host activity's views, not only this fragment's. Returns null when the fragment
     * is detached or no view has the id.
     */
    protected fun <T : View> getView(viewId: Int): T? {
        return activity?.findViewById(viewId)
    }

    open fun initViewsWithClick(vararg viewIds: Int) {
        for (viewId: Int in viewIds) {
            // Throws NullPointerException for any id that is not found, so call this only after
            // the views exist.
            getView<View>(viewId)!!.setOnClickListener(this)
        }
    }

    private var mLoadingDialog: LoadingDialog? = null

    fun showLoading() {
        if (mLoadingDialog == null) {
            // The fragment must be attached, or activity!! throws.
            mLoadingDialog = LoadingDialog(activity!!)
        }
        mLoadingDialog!!.show()
    }

    fun dimissLoading() {
        if (mLoadingDialog != null && mLoadingDialog!!.isShowing) {
            mLoadingDialog!!.dismiss()
        }
    }


    override fun onClick(v: View?) {
        if (!Tools.isFastClick) {
            onViewClick(v)
        }
    }

    /**
     * Stored by selectFile or selectImage and passed back to onSelectedFile. Only the latest
     * call's value is kept, also across the fragment's recreation.
     */
    private var funType = 0

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("funType", funType)
    }

    open fun selectFile(funType: Int) {
        this.funType = funType
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.setType("video/*")
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // Both pickers use request code 123, so results are told apart only by the stored funType.
        startActivityForResult(intent, 123)
    }

    open fun selectImage(funType: Int) {
        this.funType = funType
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        startActivityForResult(intent, 123)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results without data or without a URI, such as a cancelled pick, are ignored; resultCode
        // and requestCode are not checked.
        if (data != null && null != data.data) {
            val path = ContentUtil.getPath(activity, data.data)
            onSelectedFile(path, funType)
        }
    }

    /**
     * Empty hook that subclasses override to receive the nullable path together with the funType
     * stored when the picker was launched.
     */
    open fun onSelectedFile(filePath: String?, funType: Int) {
    }

    /**
     * Copies the content behind contentUri into context.filesDir and returns the copy's absolute
     * path, or null when getFileName gives an empty name.
     */
    private fun getFilePathFromURI(context: Context, contentUri: Uri): String? {
        val fileDir = context.filesDir
        val fileName = getFileName(contentUri)
        if (!TextUtils.isEmpty(fileName)) {
            val file = File(fileDir.toString() + File.separator + fileName)
            copyFile(context, contentUri, file)
            return file.absolutePath
        }
        return null
    }

    /**
     * 获取文件名称（加时间戳前缀）
     */
    private fun getFileName(uri: Uri?): String? {
        if (uri == null) return null
        var fileName: String? = null
        val path = uri.path
        // Takes the text after the last slash: for "/document/abc.mp4", cut is 9 and fileName is
        // "abc.mp4". With no slash, fileName stays null and the result ends in "null".
        val cut = path!!.lastIndexOf('/')
        if (cut != -1) {
            fileName = path.substring(cut + 1)
        }
        val curTimeMillis = System.currentTimeMillis()
        // Prefixes the current millis, so at 1000 ms "abc.mp4" becomes "1000abc.mp4" and copies
        // made at different millis get different names.
        return curTimeMillis.toString() + fileName
    }

    /**
     * 拷贝文件
     */
    private fun copyFile(context: Context, srcUri: Uri, dstFile: File) {
        try {
            // A null stream returns before FileOutputStream is created, so no destination file is
            // made.
            val inputStream = context.contentResolver.openInputStream(srcUri) ?: return
            val outputStream: OutputStream = FileOutputStream(dstFile)
            copyStream(inputStream, outputStream)
            inputStream.close()
            outputStream.close()
        } catch (e: Exception) {
            // Failures are only logged, so the destination may be missing or partial while
            // getFilePathFromURI still returns its path.
            e.printStackTrace()
        }
    }

    /**
     * 从输入流写入到输出流
     */
    private fun copyStream(input: InputStream, output: OutputStream): Int {
        // The 2048-byte size is used for the read buffer and for both buffered streams.
        val BUFFER_SIZE: Int = 1024 * 2
        val buffer = ByteArray(BUFFER_SIZE)
        val `in` = BufferedInputStream(input, BUFFER_SIZE)
        val out = BufferedOutputStream(output, BUFFER_SIZE)
        var count = 0
        var n = 0
        try {
            // Loops until read returns -1. For example, a 5000-byte source read as 2048, 2048 and
            // 904 bytes gives a count of 5000.
            while (`in`.read(buffer, 0, BUFFER_SIZE).also { n = it } != -1) {
                out.write(buffer, 0, n)
                count += n
            }
            out.flush()
        } finally {
            try {
                out.close()
            } catch (e: IOException) {
            }
            try {
                `in`.close()
            } catch (e: IOException) {
            }
        }
        return count
    }


}
