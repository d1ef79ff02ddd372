/*
 * Drives the page's CommonPlugin bridge methods for the camera, upload, file download, audio
 * recording and speech, then checks the intents, services, network requests and javascript urls
 * each one produces. Each test builds a page with the base's page helper and invokes a bridge
 * method by name with call. Server answers are registered per path in the answers map before the
 * call, and the requests the server received are read back by path afterwards. Started services do
 * not run by themselves here. Each test takes the started-service intent from the shadow
 * application, runs it through a Robolectric service controller, and then waits for the page's
 * javascript callback, so the order of those steps matters.
 */
package com.iflytek.smartcity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import com.iflytek.framebase.utils.ScFileUtil;
import com.iflytek.smartcity.http.ApiService;
import com.iflytek.smartcity.hydra.ScWebActivity;
import com.iflytek.smartcity.service.AstTaskService;
import com.iflytek.smartcity.service.DownloadService;
import com.iflytek.smartcity.utils.NetUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MediaAndFilesTest extends AppTestBase {
    /**
     * The same path is used to register the mock answer and to read back the request the upload
     * sent.
     */
    private static final String UPLOAD = "/park/api/CheckinPoint/upload";

    @Test
    public void cameraPhotoReachesThePageAsBase64() throws Exception {
        ScWebActivity page = page("https://shop.example/p", "t");
        // This first call runs before any permission is granted, so it must answer with code "0"
        // and the permission message instead of opening the camera.
        call(page, "CommonPlugin", "webviewCameraCallHandler", "{}");
        assertEquals("{\"code\":\"0\",\"msg\":\"缺少权限\"}", result(page).getString("text"));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // This permission request was started by the first call. Granting the permissions
        // afterwards lets the second call reach the camera.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(page).getNextStartedActivityForResult().intent.getAction());
        call(page, "CommonPlugin", "webviewCameraCallHandler", "{}");
        ShadowActivity.IntentForResult camera = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // Request code 111 is pinned so that any change to the code the page asks the camera with
        // fails here.
        assertEquals(111, camera.requestCode);
        // No camera app runs under Robolectric, so the test writes a real 20 by 10 PNG to the
        // output path the page put in EXTRA_OUTPUT.
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream os = new FileOutputStream(out.getPath())) {
            Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        // The result carries no data intent. The page has to find the photo through its own output
        // path, and idle lets its posted work finish.
        shadowOf(page).receiveResult(camera.intent, Activity.RESULT_OK, null);
        idle();
        String url = lastUrl(page);
        assertTrue(url, url.startsWith("javascript:webviewCameraCallHandler_app('"));
        // The callback url wraps the JSON in a javascript call and quotes. Cutting from the first
        // '{' to the last '}' leaves only the object, so
        // "javascript:webviewCameraCallHandler_app('{...}')" yields "{...}".
        JSONObject json = new JSONObject(url.substring(url.indexOf('{'), url.lastIndexOf('}') + 1));
        assertEquals(out.getPath(), json.getString("file_path"));
        String img = json.getString("img_data");
        // The photo was written as PNG but must come back as a JPEG data url. Decoding the part
        // after the comma and finding width 20 shows the image was re-encoded without being
        // rescaled.
        assertTrue(img.startsWith("data:image/jpeg;base64,"));
        byte[] jpeg = Base64.decode(img.substring(img.indexOf(',') + 1), Base64.DEFAULT);
        assertEquals(20, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
    }

    @Test
    public void uploadSendsTheFileAndFieldsAndAnswersTheUrl() throws Exception {
        answer(UPLOAD, "{\"data\":{\"url\":\"https://upload.example:8123/x.png\"}}");
        File file = new File(app.getCacheDir(), "a.png");
        try (FileOutputStream os = new FileOutputStream(file)) {
            os.write("PNGDATA".getBytes());
        }
        ScWebActivity page = page("https://shop.example/p", "t");
        // The params are built by concatenation. This only stays valid JSON while the cache path
        // contains no quote or backslash.
        String params = "{\"file\":\"" + file.getPath() + "\",\"member_id\":\"m1\",\"checkin_point_id\":\"c2\",\"token\":\"tk\",\"type\":\"3\"}";
        call(page, "CommonPlugin", "webviewUploadCallHandler", params);
        // The upload finishes off the test thread, so the assertion waits for the callback url
        // instead of idling once.
        waitFor(() -> lastUrl(page).startsWith("javascript:webviewUploadCallHandler_app"));
        assertEquals("javascript:webviewUploadCallHandler_app('{\"code\":\"1\",\"url\":\"https://upload.example:8123/x.png\"}')", lastUrl(page));
        String body = request(UPLOAD).getBody().readUtf8();
        // The file part must take its filename from the last segment of the given path and carry
        // the raw bytes unchanged.
        assertTrue(body, body.contains("name=\"file\"; filename=\"a.png\"") && body.contains("PNGDATA"));
        // Each field name is checked with its closing quote so that it matches the part's name
        // header, while the values are checked separately.
        for (String f : new String[]{"member_id\"", "m1", "checkin_point_id\"", "c2", "token\"", "tk", "type\""}) {
            assertTrue(f, body.contains(f));
        }
        // An HTTP 500 and a dropped connection are two separate failure paths, and each must end
        // with code "0".
        for (MockResponse failure : new MockResponse[]{new MockResponse().setResponseCode(500),
                new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST)}) {
            answers.put(UPLOAD, failure);
            // Loading about:blank clears the last url. Without it, the second round would find the
            // code "0" from the first round and pass without waiting.
            web(page).loadUrl("about:blank");
            call(page, "CommonPlugin", "webviewUploadCallHandler", params);
            waitFor(() -> lastUrl(page).contains("\"code\":\"0\""));
        }
    }

    @Test
    public void everyUploadFormMakesAMultipartRequest() {
        // Calling a Retrofit method only builds a Call, and request() builds its request without
        // sending it. No server answer is needed for this test.
        ApiService api = NetUtils.getApiServices(ApiService.class);
        RequestBody field = RequestBody.create(MediaType.parse("text/plain"), "m1");
        MultipartBody.Part file = MultipartBody.Part.createFormData("file", "a.png", RequestBody.create(MediaType.parse("image/png"), "PNG"));
        // The four text fields plus the file part give five parts.
        assertEquals(5, ((MultipartBody) api.sendData(field, field, field, field, file).request().body()).size());
        // When a finished MultipartBody is passed as a whole, its single part is sent as is,
        // giving a size of 1.
        assertEquals(1, ((MultipartBody) api.sendData(new MultipartBody.Builder().addPart(file).build()).request().body()).size());
    }

    @Test
    public void downOpenDownloadsOnceThenOpensTheLocalCopy() throws Exception {
        byte[] pdf = "%PDF-1.4 test".getBytes();
        answers.put("/files/doc.pdf", new MockResponse().setBody(new Buffer().write(pdf)).setHeader("Connection", "close"));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ScWebActivity page = page("https://shop.example/p", "t");
        // The url points at the mock server. fjmc is the file name, and id is the second value the
        // download is stored under, as the getDownloadedPath calls below show.
        String params = "{\"url\":\"" + url("/files/doc.pdf") + "\",\"fjmc\":\"doc.pdf\",\"id\":\"42\"}";
        // An id containing a slash is refused with the file-name message before any service is
        // started.
        assertEquals("文件名称有误", answerOf(page, "downImg", params.replace("42", "a/b")));
        call(page, "CommonPlugin", "downOpen", params);
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), intent.getComponent().getClassName());
        // The default passed to getBooleanExtra is true, so the assertion passes only if the
        // intent explicitly carries false.
        assertFalse("a file after a picture is no picture", intent.getBooleanExtra("isDownImg", true));
        assertEquals("doc.pdf", intent.getStringExtra("fileName"));
        assertEquals("42", intent.getStringExtra("path"));
        // handleIntent runs the download synchronously on the test thread.
        Robolectric.buildIntentService(DownloadService.class, intent).create().handleIntent();
        // Both the stored file and the toast are waited for, because the toast may appear after
        // the file is already on disk.
        waitFor(() -> ScFileUtil.getDownloadedPath("doc.pdf", "42") != null
                && String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("已下载至"));
        String path = ScFileUtil.getDownloadedPath("doc.pdf", "42");
        assertEquals(pdf.length, new File(path).length());
        // The toast is reset so the next wait sees only a toast raised by the second downOpen
        // call.
        ShadowToast.reset();
        // A second call for the same name and id must find the local copy, toast its path and
        // start no service.
        call(page, "CommonPlugin", "downOpen", params);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("已下载至：" + path, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());

        // A file name with a parent-directory segment is refused in the same way as the slash in
        // the id.
        assertEquals("文件名称有误", answerOf(page, "downOpen", params.replace("doc.pdf\",", "../x.pdf\",")));
        // A url of one space counts as missing, and the call answers with a different message.
        assertEquals("文件下载地址获取失败", answerOf(page, "downOpen", "{\"url\":\" \",\"fjmc\":\"doc.pdf\"}"));
        assertNull(shadowOf(app).getNextStartedService());
    }

    /**
     * Clears the page, calls the method, and waits for a HydraBridge_callback url. It then
     * requires code 99999 and returns the text, so it serves only for calls that are expected to
     * be refused.
     */
    private String answerOf(ScWebActivity page, String method, String params) throws Exception {
        web(page).loadUrl("about:blank");
        call(page, "CommonPlugin", method, params);
        waitFor(() -> lastUrl(page).startsWith("javascript:HydraBridge_callback"));
        assertEquals(99999, result(page).getInt("code"));
        return result(page).getString("text");
    }

    @Test
    public void recordingSendsAudioChunksToThePage() throws Exception {
        // Every read fills four bytes, 1, 2, 3 and 0xff, and reports 4. The 5 ms sleep paces the
        // reads, and an interrupt makes the read report 0 bytes.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                System.arraycopy(new byte[]{1, 2, 3, (byte) 0xff}, 0, data, offset, 4);
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    return 0;
                }
                return 4;
            }
        });
        try {
            ScWebActivity page = page("https://shop.example/p", "t");
            call(page, "CommonPlugin", "recordStart", "{}");
            Intent intent = shadowOf(app).getNextStartedService();
            assertEquals(AstTaskService.class.getName(), intent.getComponent().getClassName());
            // getBooleanExtra defaults to false and getIntExtra to 0 here, so both extras must be
            // explicitly set by recordStart.
            assertTrue(intent.getBooleanExtra("isWorking", false) && intent.getIntExtra("bufferSize", 0) > 0);
            IntentServiceController<AstTaskService> service = Robolectric.buildIntentService(AstTaskService.class, intent).create();
            // The controller only ran create, so onStart is called directly to begin recording.
            service.get().onStart(intent, 1);
            waitFor(() -> lastUrl(page).contains("callbackId"));
            JSONObject r = result(page);
            assertEquals(1, r.getInt("keep"));
            // The four bytes come back as lowercase hex, giving 01, 02, 03 and ff, so the text is
            // "010203ff". A keep value of 1 shows the callback is not a one-off.
            assertEquals("{\"message\":\"010203ff\"}", r.getString("text"));
            // recordStop must ask the system to stop AstTaskService. Destroying it through the
            // controller then stands for that stop.
            call(page, "CommonPlugin", "recordStop", "{}");
            assertEquals(AstTaskService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
            service.destroy();
            // After destroy, the page must still receive a later url containing this run of zeros.
            waitFor(() -> lastUrl(page).contains("0000000000"));
        } finally {
            // The audio source is shared Robolectric state, so it is cleared even if an assertion
            // fails.
            ShadowAudioRecord.clearSource();
        }
    }

    @Test
    public void speakPlaysTheServersPcm() throws Exception {
        // The two chunks are 8 and 4 bytes long, so 12 bytes in total must reach the AudioTrack in
        // order.
        byte[] a = {1, 2, 3, 4, 5, 6, 7, 8}, b = {9, 10, 11, 12};
        // The server answers with one JSON result per line, each carrying a base64 chunk.
        answer("/createRec", "{\"result\":{\"data\":\"" + Base64.encodeToString(a, Base64.NO_WRAP) + "\"}}\n"
                + "{\"result\":{\"data\":\"" + Base64.encodeToString(b, Base64.NO_WRAP) + "\"}}");
        ByteArrayOutputStream played = new ByteArrayOutputStream();
        // The listener appends every buffer written to any AudioTrack, so the played stream holds
        // both chunks in write order.
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> played.write(data, 0, data.length);
        ShadowAudioTrack.addAudioDataListener(listener);
        // This property points the speech request at the mock server. It is cleared in the finally
        // block so other tests are not affected.
        System.setProperty("smartcity.ttsUrl", url("/createRec"));
        try {
            ScWebActivity page = page("https://shop.example/p", "t");
            call(page, "CommonPlugin", "speak", "{\"text\":\"你好\",\"type\":\"xiaoyan\"}");
            waitFor(() -> played.size() == 12);
            assertArrayEquals(new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12}, played.toByteArray());
            // The request body must carry the text as given and the voice name under
            // sessionParam.native_voice_name.
            JSONObject sent = new JSONObject(request("/createRec").getBody().readUtf8());
            assertEquals("你好", sent.getString("text"));
            assertEquals("xiaoyan", sent.getJSONObject("sessionParam").getString("native_voice_name"));
            // Stopping twice checks that a stop with nothing playing does not throw.
            call(page, "CommonPlugin", "stopSpeak", "{}");
            call(page, "CommonPlugin", "stopSpeak", "{}");

            // An errCode result in place of data must end in a toast.
            answer("/createRec", "{\"result\":{\"errCode\":10110}}");
            call(page, "CommonPlugin", "speak", "{\"text\":\"你好\"}");
            waitFor(() -> "解析失败!".equals(ShadowToast.getTextOfLatestToast()));
            // Waits until no live thread's stack mentions CommonPlugin, so the speech worker has
            // ended before the finally block removes the listener and the property.
            waitFor(() -> Thread.getAllStackTraces().values().stream()
                    .noneMatch(s -> Arrays.toString(s).contains("CommonPlugin")));
        } finally {
            ShadowAudioTrack.removeAudioDataListener(listener);
            System.clearProperty("smartcity.ttsUrl");
        }
    }
}
