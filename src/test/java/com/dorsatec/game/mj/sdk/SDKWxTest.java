/*
 * Drives SDKWx from a freshly created AppActivity and judges each WeChat and voice feature by what
 * leaves it. That means requests recorded in WXAPIFactory.sent, native calls recorded by
 * ShadowJniCall, files written to storage, data sources handed to the media player, and toasts.
 * The @Before clears both static lists so each test sees only its own requests and calls. Answers
 * from WeChat are simulated by opening WXEntryActivity with an intent, as the WeChat app would.
 */
package com.dorsatec.game.mj.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.dorsatec.game.mj.AppActivity;
import com.dorsatec.game.mj.ShadowJniCall;
import com.dorsatec.game.mj.wxapi.WXEntryActivity;
import com.qq.wx.voice.recognizer.VoiceRecognizer;
import com.qq.wx.voice.recognizer.VoiceRecognizerResult;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SDKWxTest {
    private AppActivity activity;
    private SDKWx sdk;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        sdk = activity.sdkWx;
        WXAPIFactory.sent.clear();
        ShadowJniCall.calls.clear();
    }

    /**
     * The extras hold the error code and auth code that handleIntent reads into a SendAuth.Resp.
     * setup() runs WXEntryActivity's onCreate, which hands that answer on at once.
     */
    private void answer(int errCode, String code) {
        Intent intent = new Intent(activity, WXEntryActivity.class)
                .putExtra(WXAPIFactory.EXTRA_ERR_CODE, errCode).putExtra(WXAPIFactory.EXTRA_CODE, code);
        Robolectric.buildActivity(WXEntryActivity.class, intent).setup();
    }

    @Test
    public void loginHandsWeChatsAnswerToItsCallbackOnce() {
        sdk.login(5);
        SendAuth.Req req = (SendAuth.Req) WXAPIFactory.sent.get(0);
        assertEquals("snsapi_userinfo", req.scope);
        assertEquals("wechat_majiang", req.state);
        answer(0, "abc");
        // A repeated answer to the same login must not reach the native layer again: the expected
        // list has one call for callback 5.
        answer(0, "abc");
        sdk.login(6);
        // A failed answer (errCode -2) is expected to give callback 6 an empty string rather than
        // the null code.
        answer(-2, null);
        assertEquals(List.of(List.of("callNative", "abc", 5), List.of("callNative", "", 6)), ShadowJniCall.calls);
    }

    /**
     * Every share carries game=zhuzhi, and sent is cleared first so only this share's request is
     * seen. It returns null when sendReq sent nothing.
     */
    private SendMessageToWX.Req share(String... keysAndValues) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("game", "zhuzhi");
        for (int i = 0; i < keysAndValues.length; i += 2)
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        WXAPIFactory.sent.clear();
        sdk.sendReq(params);
        return WXAPIFactory.sent.isEmpty() ? null : (SendMessageToWX.Req) WXAPIFactory.sent.get(0);
    }

    @Test
    public void shareSendsEachKindToItsScene() throws Exception {
        SendMessageToWX.Req req = share("kind", "download", "share_download", "http://h/d", "msg", "m");
        // The game parameter is expected to be appended to the download link as a query string.
        assertEquals("http://h/d?game=zhuzhi", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals("红中159", req.message.title);
        assertEquals("m", req.message.description);
        assertTrue(req.transaction.startsWith("appdata"));
        // Comparing with a fresh Req's scene checks that a download share leaves the scene at its
        // default.
        assertEquals(new SendMessageToWX.Req().scene, req.scene);
        // A title parameter replaces the fixed default title.
        assertEquals("T", share("kind", "download", "title", "T").message.title);

        req = share("kind", "enter", "share", "http://h/r?room=", "room", "123", "tag", "2");
        assertEquals("http://h/r?room=123&game=zhuzhi&", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);

        File png = new File(activity.getFilesDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // An 800×600 PNG is written so the thumbnail's size can be checked below.
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        req = share("kind", "share_img", "path", png.getPath(), "tag", "1");
        assertEquals(png.getPath(), ((WXImageObject) req.message.mediaObject).imagePath);
        Bitmap thumb = BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length);
        // The thumbnail is expected at a quarter of each side, 800×600 to 200×150, keeping the
        // aspect ratio.
        assertEquals(List.of(200, 150), List.of(thumb.getWidth(), thumb.getHeight()));
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        // Without a path, no request is sent.
        assertNull(share("kind", "share_img"));
    }

    @Test
    public void installedOnceWeChatIs() {
        assertFalse(sdk.isInstalled());
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // isInstalled turns true once Robolectric's package manager knows a package named
        // com.tencent.mm.
        shadowOf(activity.getPackageManager()).installPackage(weChat);
        assertTrue(sdk.isInstalled());
    }

    /**
     * Builds a recognizer result whose words carry the given texts in order.
     */
    private static VoiceRecognizerResult words(String... texts) {
        VoiceRecognizerResult result = new VoiceRecognizerResult();
        result.words = new ArrayList<VoiceRecognizerResult.Word>();
        for (String text : texts) {
            VoiceRecognizerResult.Word word = new VoiceRecognizerResult.Word();
            word.text = text;
            result.words.add(word);
        }
        return result;
    }

    @Test
    public void listenVoiceHandsOneResultToItsCallback() {
        sdk.listenVoice(9);
        // For the words "a b" and "c", the expected text is \r\nab\r\nc\r\n: the space inside a
        // word is dropped, and a CRLF comes before each word and at the end.
        VoiceRecognizer.shareInstance().listener.onGetResult(words("a b", "c"));
        // A second result for the same listen must not be passed on.
        VoiceRecognizer.shareInstance().listener.onGetResult(words("d"));
        sdk.listenVoice(10);
        // A result whose words list is null gives callback 10 nothing.
        VoiceRecognizer.shareInstance().listener.onGetResult(new VoiceRecognizerResult());
        assertEquals(List.of(List.of("callNative", "\r\nab\r\nc\r\n", 9)), ShadowJniCall.calls);
    }

    /**
     * Fails unless the folder holds exactly one file, and returns that file.
     */
    private static File onlyFile(File dir) {
        File[] files = dir.listFiles();
        assertEquals(1, files.length);
        return files[0];
    }

    @Test
    public void playVoiceWritesTheSpeechAndPlaysIt() throws Exception {
        List<DataSource> played = new ArrayList<DataSource>();
        // Records every data source the media player is given. Returning a MediaInfo gives
        // Robolectric's player something to play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo();
        });
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Here the synthesized speech is the text's UTF-8 bytes, so the written file must hold
        // exactly those bytes.
        sdk.playVoice("你好");
        File sdCard = new File(Environment.getExternalStorageDirectory(), "Tencent/mm");
        File voice = onlyFile(sdCard);
        assertTrue(voice.getName().matches("\\d{14}\\.mp3"));
        assertArrayEquals("你好".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(voice.toPath()));
        assertEquals(Arrays.asList(DataSource.toDataSource(voice.getPath())), played);

        // With external storage removed, the voice file is expected in the app's private
        // mediaFiles folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        sdk.playVoice("b");
        File mediaFiles = activity.getDir("mediaFiles", Context.MODE_PRIVATE);
        assertArrayEquals(new byte[] {'b'}, Files.readAllBytes(onlyFile(mediaFiles).toPath()));

        // Empty text is expected to give an "error:" toast and to add no file to either folder.
        sdk.playVoice("");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("error:"));
        onlyFile(mediaFiles);
        onlyFile(sdCard);

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Files.delete(voice.toPath());
        Files.delete(sdCard.toPath());
        // A plain file now sits where the Tencent/mm folder was, so no voice file can be created
        // there.
        Files.write(sdCard.toPath(), new byte[0]);
        played.clear();
        sdk.playVoice("c");
        assertTrue("a voice file that can't be opened is not played", played.isEmpty());
    }
}
