/*
 * Builds the OkHttp body for requests that carry a payload, from the params and files held in the
 * shared HttpRequest options. buildBody first signs the URL when asked, then picks one of three
 * bodies: raw content with an explicit media type, a URL-encoded form, or a multipart/form-data
 * body that holds every param and file as separate parts.
 */
package app.net.client.body;

import com.seldatra.android.netowork.okhttp.base.FileWrapper;

import app.network.http.HttpRequest;
import app.net.client.request.BaseRequest;

import lib.security.sign.RequestSigner;

import java.io.File;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public abstract class MediaRequest<T, R extends MediaRequest> extends BaseRequest<T, R> {
    public static final MediaType OCTET_STREAM;

    static {
        MediaType.parse("text/plain;charset=utf-8");
        MediaType.parse("application/json;charset=utf-8");
        // Fallback media type for file parts whose name maps to no known content type.
        OCTET_STREAM = MediaType.parse("application/octet-stream");
    }

    /**
     * Raw body text; it is sent only when contentType is also set, and then params and files are
     * left out of the body.
     */
    public String content;
    public transient MediaType contentType;

    //强制使用 multipart/form-data
    public boolean forceMultipart = false;

    //参数是否需要签名
    public boolean signed = false;

    public MediaRequest(HttpRequest options) {
        super(options);
    }

    @Override
    public RequestBody buildBody() {
        // Signing runs before the body is chosen, so even a raw content body gets a URL signed
        // from the params.
        if (signed) {
            this.url = RequestSigner.INSTANCE.sign(this.url, this.options.params);
        }
        if (this.content != null && this.contentType != null) {
            return RequestBody.create(this.contentType, this.content);
        }

        Map<String, List<String>> params = this.options.params;
        Map<String, List<File>> files = this.options.files;
        RequestBody body;
        // A URL-encoded form is used only when there are no files; forceMultipart sends a
        // params-only request as multipart instead.
        if (files.isEmpty() && !forceMultipart) {
            FormBody.Builder formBuilder = new FormBody.Builder();
            // A key is added once per value, so key "id" with values ["1","2"] gives id=1&id=2.
            for (String key : params.keySet()) {
                List<String> values = params.get(key);
                for (String value : values) {
                    formBuilder.add(key, value);
                }
            }
            body = formBuilder.build();
        } else {
            MultipartBody.Builder multiBuilder = new MultipartBody.Builder();
            multiBuilder.setType(MultipartBody.FORM);
            //params
            for (Map.Entry<String, List<String>> entry : params.entrySet()) {
                String key = entry.getKey();
                List<String> values = entry.getValue();
                for (String value : values) {
                    multiBuilder.addFormDataPart(key, value);
                }
            }
            //files
            for (Map.Entry<String, List<File>> entry : files.entrySet()) {
                String key = entry.getKey();
                List<File> values = entry.getValue();
                for (File value : values) {
                    String filename = value.getName();
                    String url = value.getName();
                    // The type is looked up from the file name with any '#' removed; a null result
                    // means the extension is unmapped.
                    String contentType = URLConnection.getFileNameMap().getContentTypeFor(url.replace("#", ""));
                    MediaType media = (contentType == null) ? OCTET_STREAM : MediaType.parse(contentType);
                    FileWrapper fw = new FileWrapper(value, filename, media);
                    // The file's bytes are read from disk when OkHttp writes the request, not
                    // here.
                    RequestBody fileBody = RequestBody.create(fw.contentType, fw.file);
                    multiBuilder.addFormDataPart(key, fw.fileName, fileBody);
                }
            }
            body = multiBuilder.build();
        }
        return body;
    }
}
