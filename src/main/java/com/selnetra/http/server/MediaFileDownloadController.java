/*
 * Serves a file from the cache save directory as a response body, and can start partway into the
 * file when the client sends a byte Range. download runs these steps in order: check that the
 * local file server is enabled, parse Range, refuse names containing "..", then return the whole
 * file, a stream moved to the offset, or a plain-text "405" body. Every refusal comes back as a
 * body, not an exception; only IOException from opening or skipping the file escapes.
 */
package com.selnetra.http.server;

import android.util.Log;

import com.selnetra.constant.ConstantsValue;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.FileUtils;
import com.yanzhenjie.andserver.framework.body.FileBody;
import com.yanzhenjie.andserver.framework.body.StreamBody;
import com.yanzhenjie.andserver.framework.body.StringBody;
import com.yanzhenjie.andserver.http.HttpRequest;
import com.yanzhenjie.andserver.http.ResponseBody;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

class MediaFileDownloadController {
    /**
     * Used as the body text of every refusal; no HTTP status code is set here.
     */
    private static final String ERR_CODE_REFUSE = "405";

    public ResponseBody download(String fileName, HttpRequest request) throws IOException {
        ResponseBody result = null;

        if (!CommonUtils.isLocalFileServerEnabled()) {
            result = new StringBody(ERR_CODE_REFUSE);
            return result;
        }

        String pos = request.getHeader("Range");
        long startPos = 0;

        if (pos != null) {
            pos = pos.replaceAll("bytes=","");

            // Only the open-ended "start-" form is accepted. "bytes=100-" becomes "100-", and
            // split drops the trailing empty piece, which leaves one element. "bytes=100-200"
            // splits into two pieces and "bytes=-500" splits into "" and "500", so both are
            // refused.
            String[] strs = pos.split("-");
            if (strs.length != 1) {
                result = new StringBody(ERR_CODE_REFUSE);
                return result;
            }

            try {
                // A start that is not a number, such as "bytes=abc-", falls back to offset 0,
                // which serves the whole file.
                startPos = Long.parseLong(pos.replaceAll("-", "").trim());
            }
            catch (NumberFormatException nfEx) {
                startPos = 0;
                Log.e("download", "Range is not a number!");
            }
        }

        // Refuse names that climb out of the cache directory
        if (fileName.contains("..")) {
            result = new StringBody(ERR_CODE_REFUSE);
            return result;
        }

        // The name is joined to CACHE_SAVE_PATH as a plain string, and no separator is added here.
        File file = new File(ConstantsValue.CACHE_SAVE_PATH + fileName);
        if (file.exists()) {
            if (startPos == 0) {
                result = new FileBody(file);
                return result;
            }

            InputStream is = new FileInputStream(file);
            // The stream is used only if skip reports exactly startPos bytes. Any other count
            // closes the stream and refuses the request. On success the open stream goes to
            // StreamBody and is not closed here.
            if (is.skip(startPos) == startPos)
            {
                result = new StreamBody(is);
            }
            else{
                FileUtils.closeQuietly(is);
                result = new StringBody(ERR_CODE_REFUSE);
            }
        }
        else {
            result = new StringBody(ERR_CODE_REFUSE);
        }

        return result;
    }
}
