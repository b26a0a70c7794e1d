package cn.welretix.lyrics.utli;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

public class ResponseBodyUtils {

    /** 默认编码 */
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * 读取响应里的body
     *
     * @param body 响应体
     * @return body字符串
     */
    public static String readBodyString(ResponseBody body) {
        long contentLength = body.contentLength();
        BufferedSource source = body.source();
        try {
            // Long.MAX_VALUE asks for the whole body; an IOException means it did not all arrive.
            source.request(Long.MAX_VALUE); // Buffer the entire body.
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        Buffer buffer = source.buffer();
        // 返回内容字符集
        Charset charset = UTF8;
        MediaType contentType = body.contentType();
        if (contentType != null) {
            try {
                // Falls back to UTF-8 when the content type has no charset; an unsupported one is
                // caught and also leaves UTF-8.
                charset = contentType.charset(UTF8);
            } catch (UnsupportedCharsetException e) {
                e.printStackTrace();
            }
        }
        // Only an explicit 0 returns ""; an unknown length (-1) is still read. Reading a clone
        // leaves the source buffer unconsumed for later readers.
        if (contentLength != 0) {
            // 复制一份缓存
            Buffer clone = buffer.clone();
            // 读取拷贝的内容
            return clone.readString(charset);
        }

        return "";
    }
}
