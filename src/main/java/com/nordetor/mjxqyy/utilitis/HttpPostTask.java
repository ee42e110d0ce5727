/*
 * Sends the app's signed requests to its web service on a background thread and returns the
 * outcome through a ResultCallback. Each request method fills a parameter map, and addCommonParams
 * adds the shared fields and a signature and turns the map into jsonBody. The method then sets url
 * and requestMode and starts the task on one of two executors. doInBackground rewrites the url
 * through localUrl and posts jsonBody as a multipart form field. Depending on requestMode it may
 * also upload a text field and a file, and it reads the reply either as text (gzip or plain) or as
 * a JSON block followed by file bytes. The outcome is stored in result and handed back by
 * onPostExecute.
 */
package com.nordetor.mjxqyy.utilitis;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.nordetor.mjxqyy.application.MainApp;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

/**
 * Being an AsyncTask, an instance can be executed only once, so each instance serves exactly one
 * request: call one request method per object and create a new object for the next call.
 */
public final class HttpPostTask
        extends AsyncTask<String, Integer, String> {
    /**
     * Runs one task at a time, so requests started on it, such as fetchAppInfo and userLogin, run
     * in the order they were started and never overlap each other.
     */
    public static final ExecutorService singleExecutor
            = Executors.newSingleThreadExecutor();

    public static final ExecutorService cachedExecutor;

    static {
        Executors.newFixedThreadPool(7);
        // Most request methods start on this pool, which creates threads as needed, so those
        // requests can run at the same time.
        cachedExecutor = Executors.newCachedThreadPool();
    }

    /**
     * Receives onResult after the request finishes, or onCancel if the task was cancelled; both
     * are called on the main thread by AsyncTask.
     */
    public final ResultCallback callback;

    /**
     * Set by a request method before execution, then replaced in doInBackground by its localUrl
     * form, so after the task runs it holds the rewritten address.
     */
    public String url;

    /**
     * Selects the branch in doInBackground: 1 posts JSON and reads text, 2 posts JSON and reads
     * JSON plus a file, 3 uploads and reads text, 4 uploads and reads JSON plus a file; any other
     * value sends nothing.
     */
    public int requestMode;

    /**
     * Gson serialization of the signed parameter map, written by addCommonParams and sent as the
     * JsonData form part.
     */
    public String jsonBody;

    /**
     * Regenerated by every setupConnection call; each caption built after it must use this same
     * value or the server cannot split the parts.
     */
    public String boundary;

    /**
     * Read only by modes 2, 3 and 4, which dereference it without a null check, so the caller must
     * set it before executing in those modes.
     */
    public UploadParams uploadParams;

    /**
     * Written at the end of the chosen doInBackground branch; it stays null for a fresh task whose
     * mode is outside 1 to 4.
     */
    public ApiResponse result;

    /**
     * A six-character random value created once per task; it is sent in the request body and is
     * also what addExercise, addWord and translateDict return.
     */
    public final String nonce;

    public HttpPostTask(ResultCallback callback) {
        this.nonce = CommonUtils.randomString(6);
        this.callback = callback;
    }

    /**
     * Wraps the stream for gzip decoding only when the Content-Encoding header mentions gzip. For
     * example, "gzip" gives a GZIPInputStream, while null or "identity" returns the stream
     * unchanged.
     */
    public static InputStream gunzipIfNeeded(InputStream inputStream, String contentEncoding) {
        GZIPInputStream gzipInputStream = null;
        if (contentEncoding != null && !contentEncoding.equals("") &&
                contentEncoding.contains("gzip")) {
            try {
                gzipInputStream = new GZIPInputStream(inputStream);
            }
            catch (IOException ex) {
                // The GZIPInputStream constructor reads the gzip header at once, so a non-gzip
                // body fails here; the error is only printed and the original stream is used.
                ex.printStackTrace();
            }
        }
        return gzipInputStream == null ? inputStream : gzipInputStream;
    }

    /**
     * Reads the whole body as UTF-8 text, decompressing it first under the same gzip rule as
     * gunzipIfNeeded. Any read failure is printed and leaves the text empty instead of throwing.
     */
    public static String readResponseText(InputStream inputStream, String contentEncoding) {
        String text = "";
        GZIPInputStream gzipInputStream = null;
        if (contentEncoding != null && !contentEncoding.equals("") &&
                contentEncoding.contains("gzip")) {
            try {
                gzipInputStream = new GZIPInputStream(inputStream);
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        try {
            if (gzipInputStream == null) {
                byte[] buffer = readAllBytes(inputStream);
                text = new String(buffer, StandardCharsets.UTF_8);
            } else {
                byte[] buffer = readAllBytes(gzipInputStream);
                text = new String(buffer, StandardCharsets.UTF_8);
                // readAllBytes has already closed the wrapped stream; closing the gzip wrapper as
                // well releases its inflater.
                gzipInputStream.close();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return text;
    }

    /**
     * Copies the stream into memory in 1024-byte chunks until read returns -1, then closes the
     * given stream, so callers must not read from it again.
     */
    public static byte[] readAllBytes(InputStream inputStream)
            throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        byte[] tmp = new byte[1024];
        int len;
        while ((len = inputStream.read(tmp)) != -1) {
            outputStream.write(tmp, 0, len);
        }

        byte[] buffer = outputStream.toByteArray();
        outputStream.close();

        inputStream.close();
        return buffer;
    }

    /**
     * Submits an exercise record in mode 1 and returns this task's nonce right after starting the
     * request, before any reply arrives.
     */
    public final String addExercise(String funcId, String exerId, String unitId) {
        HashMap < String, String > param = ParamBuilder.of (
                "funcid", funcId,
                "exerid", exerId);
        param.put("unitid", unitId);

        // Must run before execution, because doInBackground sends whatever jsonBody holds at that
        // moment.
        addCommonParams(param);
        requestMode = 1;
        url = "https://app.nordetor.cn/v3/exerdata/addexercise";
        executeOnExecutor(cachedExecutor);
        return nonce;
    }

    /**
     * Adds the fields shared by every request, signs the full map and stores its JSON in jsonBody.
     * The order matters: time and nonce are added before signing so they are covered by the
     * signature, and the signal entry is added only afterwards so it is not part of its own input.
     */
    public final void addCommonParams(HashMap<String, String> param) {
        param.put("appid", "com.nordetor.mjxqyy");
        param.put("userid", String.valueOf(MainApp.settings.userId));
        param.put("appversion", MainApp.appVersion);
        param.put("api", "3");
        param.put("time",
                String.valueOf((int) (System.currentTimeMillis() / 1000)));
        param.put("nonce", this.nonce);

        String signal = "";
        try {
            // If signing throws, the failure is only printed and the request is still built with
            // the signal field left at its initial value.
            signal = CommonUtils.buildSignedQuery(param, 0);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        param.put("signal", signal);
        Gson gson = new Gson();
        // Gson writes the map as one flat JSON object of string values; HashMap gives no fixed key
        // order.
        jsonBody = gson.toJson(param);
    }

    /**
     * Asks the server for the last device used by a user, in mode 1 on the shared pool.
     */
    public final void getLastDevice(String funcId, String userIndex) {
        HashMap < String, String > param = new HashMap<> ();
        param.put("funcid", funcId);
        param.put("userindex", userIndex);

        addCommonParams(param);
        this.requestMode = 1;
        this.url = "https://app.nordetor.cn/v3/Serve/getlastdevice2";
        executeOnExecutor(cachedExecutor);
    }

    public final void fetchSimpleWords(String funcId, String unitId) {
        HashMap < String, String > param = new HashMap<> ();
        param.put("funcid", funcId);
        param.put("unitid", unitId);

        addCommonParams(param);
        this.requestMode = 1;
        this.url = "https://app.nordetor.cn/v3/bookdata/simplewords";
        executeOnExecutor(cachedExecutor);
    }

    //设置http头部
    public final void setupConnection(HttpURLConnection connection) throws ProtocolException {
        // Every mode posts through this setup, including the JSON-only modes, so the body is
        // always multipart form data rather than raw JSON.
        connection.setRequestMethod("POST");
        // 设置连接超时时间和读取超时时间
        connection.setConnectTimeout(20000);
        connection.setReadTimeout(20000);

        connection.setRequestProperty("Accept", "*/*");
        // Because gzip is offered here, the replies are decoded with gunzipIfNeeded or
        // readResponseText, which look at the Content-Encoding header.
        connection.setRequestProperty("Accept-Encoding", "gzip, deflate");
        // A fresh random UUID per connection; it is also put into the Content-Type header so the
        // server knows the part separator.
        boundary = UUID.randomUUID().toString();
        String contentType = "multipart/form-data;boundary=" + boundary;
        connection.setRequestProperty("Content-Type", contentType);
        // 启用请求体的上传功能和读取响应功能
        connection.setDoOutput(true);
        connection.setDoInput(true);
    }

    /**
     * Reports one word's practice scores in mode 1; the unit comes from the current unit held in
     * MainApp.adManager.
     */
    public final void submitWord(String funcId, String allCount, String wordId,
                            String exCount, String readScore, String writeScore,
                            String ex1Score, String ex2Score) {
        HashMap < String, String > param = ParamBuilder.of("funcid", funcId);
        ParamBuilder.addIdParam(MainApp.adManager.currentUnit._id, param, "unitid", "allcount", allCount);
        param.put("wordid", wordId);
        param.put("excount", exCount);
        param.put("readscore", readScore);
        param.put("writescore", writeScore);
        param.put("ex1score", ex1Score);
        param.put("ex2score", ex2Score);

        addCommonParams(param);
        this.requestMode = 1;
        this.url = "https://app.nordetor.cn/v3/userdata/submitword";
        executeOnExecutor(cachedExecutor);
    }

    public final void fetchHtmlFile(String funcId, String fileName) {
        HashMap < String, String > param = new HashMap<> ();
        param.put("funcid", funcId);
        param.put("filename", fileName);

        addCommonParams(param);
        this.requestMode = 1;
        this.url = "https://app.nordetor.cn/v3/Ufiles/gethtml";
        executeOnExecutor(cachedExecutor);
    }

    public final String addWord(String funcId, String wordType,
                           String wordId, String unitId, String bookId) {
        HashMap< String, String > param = ParamBuilder.of(
                "funcid", funcId,
                "wordtype", wordType);
        param.put("wordid", wordId);
        param.put("unitid", unitId);
        param.put("bookid", bookId);

        addCommonParams(param);
        this.requestMode = 1;
        this.url = "https://app.nordetor.cn/v3/wordbook/addword";
        executeOnExecutor(cachedExecutor);
        return this.nonce;
    }

    /**
     * Fetches app information in mode 1 on the single-thread executor, so it is ordered with the
     * other requests started there.
     */
    public final void fetchAppInfo(String funcId)
    {
        HashMap< String, String > param = new HashMap<>();
        param.put("funcid", funcId);

        addCommonParams(param);
        this.requestMode = 1;
        this.url = "https://app.nordetor.cn/v3/Serve/appinfo";
        executeOnExecutor(singleExecutor);
    }

    /**
     * Reports one exercise's scores and answer in mode 1, using the current unit id from
     * MainApp.adManager.
     */
    public final void submitExercise(String funcId, String exerIndex, String exerId,
                                String score5, String score100, String answer)
    {
        HashMap < String, String > param = ParamBuilder.of("funcid", funcId);
        ParamBuilder.addIdParam(MainApp.adManager.currentUnit._id, param, "unitid", "exerindex", exerIndex);
        param.put("exerid", exerId);
        param.put("score5", score5);
        param.put("score100", score100);
        param.put("answer", answer);

        addCommonParams(param);
        this.requestMode = 1;
        this.url = "https://app.nordetor.cn/v3/exerdata/submitexer";
        executeOnExecutor(cachedExecutor);
    }

    /**
     * The one place where the app's server addresses are set: every URL the app calls keeps its
     * path and query, and its scheme and host become the server named by the setting
     * mjxqyy.server (a local server on this machine unless set otherwise).
     */
    public static String localUrl(String url) {
        return url.replaceFirst("^[a-zA-Z]+://[^/]*", System.getProperty("mjxqyy.server", "http://127.0.0.1:8765"));
    }

    /**
     * The method's return value is always null; the outcome goes into the result field, which
     * onPostExecute hands to the callback. Network and parsing errors are caught in each branch
     * and end up as result.message, so nothing escapes to AsyncTask.
     */
    @Override
    public final String doInBackground(String[] param) {
        // Runs on the worker thread before the switch, so every mode connects to the rewritten
        // address.
        url = localUrl(url);
        switch (this.requestMode) {
        case 4:
            //文件和字符混合上传
            ApiResponse result2 = new ApiResponse();
            // Computed before the try block, so a null uploadParams throws here, outside the catch
            // that would store the error in result.
            String fileForm = this.uploadParams.getDispositionHeader();
            try {
                URL urlObj = new URL(this.url);
                // 打开连接
                HttpURLConnection connection = (HttpURLConnection)  urlObj.openConnection();
                // Must come before the captions are built, because it sets the boundary they
                // embed.
                setupConnection(connection);
                connection.connect();

                // The first part always carries the signed JSON, framed as "--boundary", a
                // Content-Disposition line, a blank line, then the data and CRLF.
                String caption = "--" + this.boundary + "\r\n" +
                        "Content-Disposition: form-data; name=\"JsonData\"\r\n\r\n" +
                        this.jsonBody + "\r\n";
                DataOutputStream stream = new DataOutputStream(connection.getOutputStream());
                //先添加json参数
                stream.write(caption.getBytes());
                //文本类的字字，非文件
                if (this.uploadParams.fileText.length() > 0)
                {
                    // Added only when fileText is non-empty, so an empty text field adds no part
                    // at all.
                    caption = "--" + this. boundary + "\r\n" +
                            "Content-Disposition: form-data; name=\"FileText\"\r\n\r\n" +
                            this.uploadParams.fileText + "\r\n";
                    stream.write(caption.getBytes());
                }
                //添加文件内容
                caption = "--" + this. boundary + "\r\n" +
                        "Content-Disposition: form-data; " + fileForm + "\r\n\r\n";
                // The file part header is written even when filePath is empty; in that case the
                // part has headers but no content.
                stream.write(caption.getBytes());
                // filePath is compared with equals, so it must not be null.
                if (!this.uploadParams.filePath.equals(""))
                {
                    //有文件内容时，才添加到请求中
                    InputStream fs = new FileInputStream(this.uploadParams.filePath);
                    try {
                        byte[] buf = new byte[1024];
                        int len = 0;
                        while ((len = fs.read(buf)) != -1) {
                            stream.write(buf, 0, len);
                        }
                    } finally {
                        fs.close();
                    }
                }
                // The closing delimiter is boundary plus "--"; its leading CRLF ends the file
                // data.
                caption = "\r\n--" + this.boundary + "--\r\n";
                stream.write(caption.getBytes());

                stream.flush();
                stream.close();

                // Only HTTP 200 is read as a reply; any other code becomes an error message and
                // the body is not read.
                int httpReaponseCode = connection.getResponseCode();
                if (httpReaponseCode == HttpURLConnection.HTTP_OK) {
                    //获取响应内容
                    InputStream inputStream = gunzipIfNeeded(connection.getInputStream(),
                            connection.getHeaderField("Content-Encoding"));
                    String jsonLen = connection.getHeaderField("Json-Length");
                    String fileLen = connection.getHeaderField("File-Length");
                    // Both headers are required; a missing or non-numeric one makes parseInt
                    // throw, and the outer catch stores that error as the message.
                    int jsonLength = Integer.parseInt(jsonLen);
                    int fileLength = Integer.parseInt(fileLen);
                    String jsonText = "";
                    byte[] buf = new byte[jsonLength];
                    int len = 0;
                    int iPos = 0;
                    // The reply starts with exactly jsonLength bytes of JSON, followed by the file
                    // bytes. The loop asks only for the bytes still missing. For example, with
                    // Json-Length 120 and a first read of 100, the next read asks for 20; once 120
                    // are in, a request for 0 bytes returns 0 and iLen is 0, which ends the loop.
                    // If the stream ends early, the unread tail of buf stays zero bytes.
                    int iLen = jsonLength;
                    //每次只读取json部分剩余的长度
                    while (((len = inputStream.read(buf, iPos, iLen = jsonLength - iPos)) != -1) && iLen > 0)
                    {
                        iPos += len;
                    }
                    jsonText = new String(buf, StandardCharsets.UTF_8);
                    result2.body = jsonText;

                    // File-Length is only tested for being positive; the file data is then read
                    // until the end of the stream, not up to that count.
                    if (fileLength > 0) {
                        // The received file is saved next to the uploaded path, with eight random
                        // characters appended to the name, so the uploaded file is not
                        // overwritten.
                        String fileName1 = this.uploadParams.filePath +
                                CommonUtils.randomString(8);
                        FileOutputStream outputStream = new FileOutputStream(fileName1);
                        buf = new byte[1024];
                        len = 0;
                        long totalSize = 0;
                        try {
                            while ((len = inputStream.read(buf)) != -1) {
                                totalSize += len;
                                outputStream.write(buf, 0, len);
                            }
                        } catch (IOException e) {
                            // On a write or read error the partial file is closed and deleted, and
                            // the error is rethrown to the outer catch. result2.body keeps the
                            // JSON already read.
                            outputStream.close();
                            new File(fileName1).delete();
                            throw e;
                        } finally {
                            outputStream.close();
                        }
                        inputStream.close();
                        // message carries the saved file's path when at least one byte arrived,
                        // and an empty string otherwise.
                        if (totalSize > 0)
                            result2.message = fileName1;
                        else
                            result2.message = "";
                    }
                } else {
                    // This message means "upload failed" and holds the numeric status code; body
                    // stays unset.
                    result2.message = "上传失败：code=" + httpReaponseCode;
                }
                connection.disconnect();
            }
            catch (Exception ex) {
                // Any failure after the connection opened lands here; the message may be null for
                // exceptions that carry no text.
                result2.message = ex.getMessage();
            }
            this.result = result2;
            break;
        // Same upload body as mode 4, but the whole reply is read as text with no Json-Length
        // split.
        case 3:
            //文本类的字符上传
            ApiResponse result1 = new ApiResponse();
            // Reuses the variable declared in the mode 4 branch, which shares the switch scope.
            fileForm = this.uploadParams.getDispositionHeader();
            try {
                URL urlObj = new URL(this.url);
                // 打开连接
                HttpURLConnection connection = (HttpURLConnection)  urlObj.openConnection();
                setupConnection(connection);
                connection.connect();

                String caption = "--" + this.boundary + "\r\n" +
                        "Content-Disposition: form-data; name=\"JsonData\"\r\n\r\n" +
                        this.jsonBody + "\r\n";
                DataOutputStream stream = new DataOutputStream(connection.getOutputStream());
                //先添加json参数
                stream.write(caption.getBytes());

                //文本类的字字，非文件
                if (this.uploadParams.fileText.length() > 0)
                {
                    caption = "--" + this. boundary + "\r\n" +
                            "Content-Disposition: form-data; name=\"FileText\"\r\n\r\n" +
                            this.uploadParams.fileText + "\r\n";
                    stream.write(caption.getBytes());
                }

                //添加文件内容
                caption = "--" + this. boundary + "\r\n" +
                        "Content-Disposition: form-data; " + fileForm + "\r\n\r\n";
                stream.write(caption.getBytes());

                if (!this.uploadParams.filePath.equals(""))
                {
                    //有文件内容时，才添加到请求中
                    InputStream fs = new FileInputStream(this.uploadParams.filePath);
                    try {
                        byte[] buf = new byte[1024];
                        int len = 0;
                        while ((len = fs.read(buf)) != -1) {
                            stream.write(buf, 0, len);
                        }
                    } finally {
                        fs.close();
                    }
                }
                caption = "\r\n--" + this.boundary + "--\r\n";
                stream.write(caption.getBytes());

                stream.flush();
                stream.close();

                int httpReaponseCode = connection.getResponseCode();
                if (httpReaponseCode == HttpURLConnection.HTTP_OK) {
                    //获取响应内容
                    InputStream inputStream = connection.getInputStream();
                    String contentEncoding = connection.getHeaderField("Content-Encoding");
                    // readResponseText closes the input stream after reading it in full.
                    result1.body = readResponseText(inputStream, contentEncoding);
                } else {
                    result1.message = "上传失败：code=" + httpReaponseCode;
                }
                connection.disconnect();
            }
            catch (Exception ex) {
                result1.message = ex.getMessage();
            }
            this.result = result1;
            break;
        // Sends only the JSON part, then reads a JSON block plus an optional file, as in mode 4.
        // No status code is checked, so an error status surfaces as an exception from
        // getInputStream. uploadParams.filePath is used only to name the saved file.
        case 2:
            //接收文件保存到本地，以及文本还是字符串
            ApiResponse result3 = new ApiResponse();
            try {
                URL urlObj = new URL(this.url);
                // 打开连接
                HttpURLConnection connection = (HttpURLConnection)  urlObj.openConnection();
                setupConnection(connection);
                connection.connect();

                String caption = "--" + this.boundary + "\r\n" +
                        "Content-Disposition: form-data; name=\"JsonData\"\r\n\r\n" +
                        this.jsonBody + "\r\n";
                DataOutputStream stream = new DataOutputStream(connection.getOutputStream());
                //先添加json参数
                stream.write(caption.getBytes());
                stream.flush();
                stream.close();

                //获取响应内容
                InputStream inputStream = gunzipIfNeeded(connection.getInputStream(),
                        connection.getHeaderField("Content-Encoding"));
                String jsonLen = connection.getHeaderField("Json-Length");
                String fileLen = connection.getHeaderField("File-Length");
                // As in mode 4, both length headers must be present and numeric, or parseInt
                // throws into the catch below.
                int jsonLength = Integer.parseInt(jsonLen);
                int fileLength = Integer.parseInt(fileLen);
                String jsonText = "";
                byte[] buf = new byte[jsonLength];
                int len = 0;
                int iPos = 0;
                int iLen = jsonLength;
                //每次只读取json部分剩余的长度
                while (((len = inputStream.read(buf, iPos, iLen = jsonLength - iPos)) != -1) && iLen > 0)
                {
                    iPos += len;
                }
                jsonText = new String(buf, StandardCharsets.UTF_8);
                result3.body = jsonText;

                // A read error here is not caught locally, so the output file may remain partly
                // written while the outer catch records the message.
                if (fileLength > 0) {
                    String fileName = this.uploadParams.filePath +
                            CommonUtils.randomString(8);
                    FileOutputStream outputStream = new FileOutputStream(fileName);
                    buf = new byte[1024];
                    len = 0;
                    long totalSize = 0;
                    while ((len = inputStream.read(buf)) != -1) {
                        totalSize += len;
                        outputStream.write(buf, 0, len);
                    }
                    outputStream.close();
                    inputStream.close();
                    if (totalSize > 0)
                        result3.message = fileName;
                    else
                        result3.message = "";
                }
                connection.disconnect();
            }
            catch (Exception ex) {
                ex.printStackTrace();
                result3.message = ex.getMessage();
            }
            this.result = result3;
            break;
        // The mode every request method in this class uses: send the signed JSON part and read the
        // reply as text.
        case 1:
            //通用模式，json数据参数和响应都是字符串
            ApiResponse result4 = new ApiResponse();
            try {
                URL urlObj = new URL(this.url);
                // 打开连接
                HttpURLConnection connection = (HttpURLConnection)  urlObj.openConnection();
                setupConnection(connection);
                connection.connect();

                String caption = "--" + this.boundary + "\r\n" +
                        "Content-Disposition: form-data; name=\"JsonData\"\r\n\r\n" +
                        this.jsonBody + "\r\n";
                DataOutputStream stream = new DataOutputStream(connection.getOutputStream());
                //先添加json参数
                stream.write(caption.getBytes());
                stream.flush();
                stream.close();

                //获取响应内容
                try {
                    // HttpURLConnection throws from getInputStream for error statuses such as 404
                    // or 500, so those become result4.message instead of a body.
                    InputStream inputStream = connection.getInputStream();
                    String contentEncoding = connection.getHeaderField("Content-Encoding");
                    result4.body = readResponseText(inputStream, contentEncoding);
                } finally {
                    // The finally block disconnects whether or not the read succeeds; the
                    // exception still reaches the outer catch.
                    connection.disconnect();
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
                result4.message = ex.getMessage();
            }
            this.result = result4;
            break;
        // No request is made and result keeps its previous value, so the callback may receive
        // null.
        default:
            break;
        }
        return null;
    }

    /**
     * Fetches dictation words for a unit of the current book, taken from MainApp.adManager.bookId.
     */
    public final void fetchDictationWord(String funcId, String unitId)
    {
        HashMap < String, String > param = ParamBuilder.of("funcid", funcId);
        ParamBuilder.addIdParam(MainApp.adManager.bookId, param, "bookid", "unitid", unitId);

        addCommonParams(param);
        this.requestMode = 1;
        this.url = "https://app.nordetor.cn/v3/bookdata/dictationword";
        executeOnExecutor(cachedExecutor);
    }

    /**
     * Requests a word list with fixed filters: types "(1,2)", count "2" and random "1", together
     * with the given exercise flag.
     */
    public final void fetchWordList(String funcId, String unitId, String exercise)
    {
        HashMap < String, String > param = ParamBuilder.of("funcid", funcId);
        ParamBuilder.addIdParam(MainApp.adManager.bookId, param, "bookid", "unitid", unitId);
        param.put("exercise", exercise);
        param.put("type", "(1,2)");
        param.put("count", "2");
        param.put("random", "1");

        addCommonParams(param);
        this.requestMode = 1;
        this.url = "https://app.nordetor.cn/v3/bookdata/wordlist3";
        executeOnExecutor(cachedExecutor);
    }

    public final void fetchSmallUnits(String funcId, String bookId)
    {
        HashMap < String, String > param = new HashMap<> ();
        param.put("funcid", funcId);
        param.put("bookid", bookId);

        addCommonParams(param);
        this.requestMode = 1;
        this.url = "https://app.nordetor.cn/v3/bookdata/smallunit";
        executeOnExecutor(cachedExecutor);
    }

    /**
     * Logs the user in, sending device details from CommonUtils and fixed market and version
     * fields; it runs on the single-thread executor, after any request already queued there.
     */
    public final void userLogin(String funcId, String userIndex)
    {
        HashMap< String, String > param = ParamBuilder.of(
                "funcid", funcId, "marketid", "A");
        param.put("mobileinfo", CommonUtils.getDeviceInfo());
        param.put("userindex", userIndex);
        param.put("advs", "1");
        param.put("innerversion", "10000600");

        addCommonParams(param);
        this.requestMode = 1;
        this.url = "https://app.nordetor.cn/v3/Serve/userlogin3";
        executeOnExecutor(singleExecutor);
    }

    public final void fetchHbWords(String funcId, String bookId, String wordType) {
        HashMap < String, String > param = ParamBuilder.of(
                "funcid", funcId, "bookid", bookId);
        param.put("wordtype", wordType);

        addCommonParams(param);
        this.requestMode = 1;
        this.url = "https://app.nordetor.cn/v3/Transform/hbwords";
        executeOnExecutor(cachedExecutor);
    }

    /**
     * Queries an order's payment state using the trade number held in MainApp.settings, which must
     * be set before this call.
     */
    public final void queryAlipayOrder(String funcId) {
        HashMap< String, String > param = ParamBuilder.of(
                "funcid", funcId, "marketid", "A");
        param.put("tradeno", MainApp.settings.tradeNo);
        param.put("bookid", String.valueOf(MainApp.adManager.bookId));

        addCommonParams(param);
        this.requestMode = 1;
        this.url = "https://app.nordetor.cn/v3/ALIpay/querypay";
        executeOnExecutor(cachedExecutor);
    }

    /**
     * Uses the current unit id from MainApp.adManager, so a current unit must be set.
     */
    public final void fetchDictationText(String funcId)
    {
        HashMap < String, String > param = ParamBuilder.of("funcid", funcId);
        param.put("unitid", String.valueOf(MainApp.adManager.currentUnit._id));

        addCommonParams(param);
        this.requestMode = 1;
        this.url = "https://app.nordetor.cn/v3/diandu2/dictationtext";
        executeOnExecutor(cachedExecutor);
    }

    public final void submitGameResult(String funcId, String unitId, String times, String rate, String gameType)
    {
        HashMap < String, String > param = ParamBuilder.of("funcid", funcId);
        ParamBuilder.addIdParam(MainApp.adManager.bookId, param, "bookid", "unitid", unitId);
        param.put("times", times);
        param.put("rate", rate);
        param.put("gametype", gameType);

        addCommonParams(param);
        this.requestMode = 1;
        this.url = "https://app.nordetor.cn/v3/game/gamelinkfinish";
        executeOnExecutor(cachedExecutor);
    }

    public final void fetchUnitScore(String funcId)
    {
        HashMap < String, String > param = ParamBuilder.of("funcid", funcId);
        param.put("bookid", String.valueOf(MainApp.adManager.bookId));

        addCommonParams(param);
        this.requestMode = 1;
        this.url = "https://app.nordetor.cn/v3/exerdata/unitscore";
        executeOnExecutor(cachedExecutor);
    }

    public final void translateWord(String funcId, String text, String from)
    {
        HashMap< String, String > param = ParamBuilder.of(
                "funcid", funcId, "word", text);
        param.put("from", from);

        addCommonParams(param);
        this.requestMode = 1;
        this.url = "https://app.nordetor.cn/v3/Picturedict/dicttranslate";
        executeOnExecutor(cachedExecutor);
    }

    /**
     * Same inputs as queryAlipayOrder (trade number and book id), sent to a different payment
     * endpoint.
     */
    public final void queryWechatPay(String funcId) {
        HashMap< String, String > param = ParamBuilder.of(
                "funcid", funcId, "marketid", "A");
        param.put("tradeno", MainApp.settings.tradeNo);
        param.put("bookid", String.valueOf(MainApp.adManager.bookId));

        addCommonParams(param);
        this.requestMode = 1;
        this.url = "https://app.nordetor.cn/v3/WXpay/querypay";
        executeOnExecutor(cachedExecutor);
    }

    /**
     * Sends a code together with the device's unique id from MainApp.
     */
    public final void findWechatPay(String funcId, String code)
    {
        HashMap< String, String > param = ParamBuilder.of(
                "funcid", funcId, "code", code);
        param.put("deviceid", MainApp.getDeviceUniqueId());

        addCommonParams(param);
        this.requestMode = 1;
        this.url = "https://app.nordetor.cn/v3/WXpay/findpay";
        executeOnExecutor(cachedExecutor);
    }

    public final void fetchOneWord(String funcId, String wordId)
    {
        HashMap < String, String > param = ParamBuilder.of(
                "funcid", funcId, "wordid", wordId);
        param.put("phonetic", "1");

        addCommonParams(param);
        this.requestMode = 1;
        this.url = "https://app.nordetor.cn/v3/bookdata/oneword";
        executeOnExecutor(cachedExecutor);
    }

    public final void reportVideoTrack(String funcId, String videoId)
    {
        HashMap< String, String > param = new HashMap<>();
        param.put("funcid", funcId);
        param.put("videoid", videoId);

        addCommonParams(param);
        this.requestMode = 1;
        this.url = "https://app.nordetor.cn/v3/Lesson/videotrack";
        executeOnExecutor(cachedExecutor);
    }

    /**
     * Returns the nonce as soon as the request is queued; the reply comes later through the
     * callback.
     */
    public final String translateDict(String funcId, String text, String hanz)
    {
        HashMap< String, String > param = ParamBuilder.of(
                "funcid", funcId, "word", text);
        param.put("hanz", hanz);

        addCommonParams(param);
        this.requestMode = 1;
        this.url = "https://app.nordetor.cn/v3/Ufiles2/newdict";
        executeOnExecutor(cachedExecutor);
        return this.nonce;
    }

    public final void fetchVideoList(String funcId, String bookId, String unitId)
    {
        HashMap < String, String > param = ParamBuilder.of(
                "funcid", funcId, "bookid", bookId);
        param.put("unitid", unitId);
        param.put("videoonly", "0");
        param.put("mediatype", "-1");

        addCommonParams(param);
        this.requestMode = 1;
        this.url = "https://app.nordetor.cn/v3/Lesson/videolist";
        executeOnExecutor(cachedExecutor);
    }

    /**
     * Lists all units of the current book, using MainApp.adManager.bookId.
     */
    public final void fetchAllUnits(String funcId)
    {
        HashMap< String, String > param = ParamBuilder.of(
                "funcid", funcId, "marketid", "A");
        param.put("bookid", String.valueOf(MainApp.adManager.bookId));

        addCommonParams(param);
        this.requestMode = 1;
        this.url = "https://app.nordetor.cn/v3/bookdata/allunit";
        executeOnExecutor(cachedExecutor);
    }

    /**
     * Called on the main thread instead of onPostExecute when the task is cancelled, so the
     * callback gets either onCancel or onResult but not both.
     */
    @Override
    public final void onCancelled(String s) {
        callback.onCancel();
    }

    /**
     * Runs on the main thread after doInBackground; it ignores its argument, which is always null,
     * and passes the stored result.
     */
    @Override
    public final void onPostExecute(String s) {
        callback.onResult(this.result);
    }

    /**
     * Nothing is prepared before the request; the request methods have already set all state
     * before execution starts.
     */
    @Override
    public final void onPreExecute() {
    }

    /**
     * Progress is never published by doInBackground, so this is never called with data.
     */
    @Override
    public final void onProgressUpdate(Integer[] values) {
    }
}
