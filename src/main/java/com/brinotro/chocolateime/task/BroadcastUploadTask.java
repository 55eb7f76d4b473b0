/*
 * Uploads one file as a multipart POST and reports the outcome to an optional UploadListener.
 * execute calls upload, which opens the connection and sets headers. It then lets writeFile stream
 * the part header and file bytes, appends the closing boundary and reads the JSON reply. Any
 * exception inside upload is printed and turned into a false result. So the listener receives 0
 * only when the server answered HTTP 200 with a status field of 200, and -1 otherwise. The
 * listener must be set before execute to be notified.
 */
package com.brinotro.chocolateime.task;

import com.brinotro.chocolateime.AppConfig;
import com.brinotro.chocolateime.http.HttpRequester;
import com.brinotro.chocolateime.util.IoUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class BroadcastUploadTask extends BroadcastTask {

    /**
     * Sent as the filename in the part's Content-Disposition header in place of the real file
     * name.
     */
    private static final String FILE = "upload";
    /**
     * The same boundary string is announced in the Content-Type header and written before and
     * after the file part, and the three uses must stay identical for the server to split the
     * body.
     */
    private static final String BOUNDARY = "7cd4a6d158c";

    private String url;
    private File file;
    private UploadListener listener;

    /**
     * 构造函数
     *
     * @param url  资源的请求地址
     * @param file 将要上传的文件
     */
    public BroadcastUploadTask(String url, File file)
    {
        super();
        this.url = url;
        this.file = file;
    }
    /**
     * 任务执行结果回调函数
     *
     * @param listener 接口实现对象
     */
    public void setListener(UploadListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void execute() throws Exception
    {
        // upload returns true only on server confirmation, so retCode is 0 for success and -1 for
        // every failure, including network, file and JSON errors.
        int retCode = upload(url, file) ? 0 : -1;
        if (listener != null) {
            listener.onResult(retCode);
        }
    }

    /**
     * 完成文件上传
     *
     * @return 成功返回TRUE，否则返回FALSE
     */
    private boolean upload(String address, File file)
    {

        // The flag holds the success result: it starts false and is set true only after the server
        // confirms the upload.
        boolean error = false;
        DataOutputStream outDType = null;
        HttpURLConnection httpConnection = null;
        try {
            URL url = new URL(address);
            httpConnection = (HttpURLConnection) url.openConnection();
            // 设置本次HTTP链接的输入输出模式
            httpConnection.setDoInput(true);
            httpConnection.setDoOutput(true);
            // 禁用Cahce
            httpConnection.setUseCaches(false);
            // 设置链接超时时间
            httpConnection.setConnectTimeout(15000);
            // 设置读取超时时间
            httpConnection.setReadTimeout(300000);
            // 传输方式POST
            httpConnection.setRequestMethod("POST");
            // Set http request property
            httpConnection.setRequestProperty("X-OCT-Version", HttpRequester.octVersion);
            // If AppConfig.release is null, toString throws here and the catch below turns it into
            // a failed upload.
            httpConnection.setRequestProperty("X-OCT-Release", AppConfig.release.toString());
            httpConnection.setRequestProperty("Connection", "Keep-Alive");
            httpConnection.setRequestProperty("Content-Type",
                    "multipart/form-data; boundary=" + BOUNDARY);
            // getOutputStream connects to the server, so connection failures surface here and end
            // in a false result.
            outDType = new DataOutputStream(httpConnection.getOutputStream());
            writeFile(file, outDType);
            // The closing delimiter comes after the file bytes. writeFile rethrows read and write
            // errors, so this is not reached after a failed read.
            outDType.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("utf-8"));
            outDType.flush();
            // Closing completes the request body before getResponseCode sends it and waits for the
            // reply.
            outDType.close();

            // Any other HTTP code leaves the result false without reading the body.
            if (httpConnection.getResponseCode() == 200) {
                InputStream is = httpConnection.getInputStream();
                String json = IoUtils.readString(is);
                if (json != null && json.length() > 0) {
                    JSONObject data = new JSONObject(json);
                    // optInt yields 0 when status is missing or not numeric, so such replies count
                    // as failure, and text that is not JSON throws and is caught below.
                    int status = data.optInt("status");
                    if (status == 200) {
                        error = true;
                    }
                }
            }
        } catch (Exception e) {
            // Catching here keeps execute from throwing, so the listener is still called with -1.
            e.printStackTrace();
        } finally {
            try {
                // Closing again covers paths where an exception skipped the close above, and
                // errors from the repeat close are ignored.
                if (outDType != null) {
                    outDType.close();
                }
            } catch (Exception e) {
                // Do Nothing
            }
            if (httpConnection != null) {
                try {
                    // The connection is released whether or not the upload succeeded.
                    httpConnection.disconnect();
                } catch (Exception e) {
                    // Do Nothing
                }
            }
        }
        return error;
    }

    /**
     * 针对指定文件构造此文件的HTTP POST请求体
     *
     * @param f   待上传的文件
     * @param out 待写入其内容的目标输出流
     */
    private void writeFile(File f, DataOutputStream out)
    {
        // The part header is the boundary line, a Content-Disposition naming the fixed filename,
        // an octet-stream Content-Type, then a blank line that separates headers from the raw
        // bytes.
        StringBuilder header = new StringBuilder();
        header.append("--");
        header.append(BOUNDARY);
        header.append("\r\n");
        header.append("Content-Disposition:form-data;filename=\"");
        header.append(FILE);
        header.append("\"\r\n");
        header.append("Content-Type: application/octet-stream\r\n");
        header.append("\r\n");
        DataInputStream fis = null;
        try {
            out.write(header.toString().getBytes("utf-8"));
            fis = new DataInputStream(new FileInputStream(f));
            int bytes = 0;
            // Copies in 1024-byte chunks, and writing only the bytes read keeps a short final
            // read, e.g. 300 bytes at the end of a 1324-byte file, from sending stale buffer
            // contents.
            byte[] buffer = new byte[1024];
            while ((bytes = fis.read(buffer)) != -1) {
                out.write(buffer, 0, bytes);
            }
        } catch (IOException e) {
            // Read and write errors are passed on to upload, which then reports failure instead of
            // completing the request body.
            throw new RuntimeException(e);
        } catch (Exception ep) {
            // Exceptions other than IOException are only printed, so writeFile returns normally
            // and upload still writes the closing boundary.
            ep.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    // Closed in finally so the file handle is released on success and on error
                    // alike.
                    fis.close();
                } catch (IOException e) {
                    // Do Nothing
                }
            }
        }
    }
}
