/*
 * Wraps the WeChat open API and the WeChat voice recognizer and synthesizer so the game can log
 * in, share links or images, turn speech into text and speak text aloud. The constructor must run
 * first: it registers the app, sets listeners on the shared recognizer and synthesizer instances
 * and starts both engines. Results come back asynchronously. Recognized words go to native code
 * through JniCall, using the id stored by listenVoice. Synthesized audio is written to a
 * timestamped file and played through the one Player. The login callback id waits in callMap until
 * getCallback takes it out.
 */
package com.dorsatec.game.mj.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.Toast;

import com.qq.wx.voice.recognizer.VoiceRecognizer;
import com.qq.wx.voice.recognizer.VoiceRecognizerListener;
import com.qq.wx.voice.recognizer.VoiceRecognizerResult;
import com.qq.wx.voice.recognizer.VoiceRecordState;
import com.qq.wx.voice.synthesizer.SpeechSynthesizer;
import com.qq.wx.voice.synthesizer.SpeechSynthesizerResult;
import com.qq.wx.voice.synthesizer.TextSenderListener;
import com.qq.wx.voice.synthesizer.TextSenderResult;
import com.qq.wx.voice.synthesizer.TextSenderState;
import com.qq.wx.voice.util.Player;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;
import com.dorsatec.game.mj.AppActivity;
import com.dorsatec.game.mj.JniCall;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class SDKWx {
    public static final String appID = "YOUR_WX_APP_ID";		//微信公家平台ID
    public static final String game = "zhuzhi";					//分享的游戏
    public static final String cache = "/mjgame_zhuzhi/";		//微信目录
    
    /**
     * Maps a request name to the native callback id waiting for its reply; login writes "login",
     * and a second put for the same key replaces the first id.
     */
    protected  HashMap<String, Integer>	callMap	=	new HashMap<String, Integer>();		//缓存回调
    /**
     * Native callback id for the next recognition result; 0 means none is pending, and listenVoice
     * overwrites any earlier id.
     */
    private int voiceCallback	=	0;						//语音转换回调
    /**
     * Read both by setFormat in the constructor and by the file extension choice in onGetResult: 0
     * gives .mp3, 1 gives .wav and 2 gives .amr.
     */
    private int voiceFormat		=	0;						//语音格式
    /**
     * One instance serves every synthesized clip, so each new clip is passed to playFile on the
     * same player.
     */
    private Player mPlayer	=	null;					//语音播放
    

    private IWXAPI	api;								//微信验证
    public SDKWx()
    {
    	// AppActivity.instance must already exist here, because the WeChat API, both voice engines
    	// and the toasts all use it.
    	api = WXAPIFactory.createWXAPI(AppActivity.instance, appID);		//初始化微信api
    	api.registerApp(appID);											//注册
    	
    	//播放器
		mPlayer		=	new Player(new Player.PlayerCallback() {
			public void onGetPlayerStateStop() {

			}

			public void onGetPlayerStatePlaying() {

			}

			public void onGetPlayerStatePause() {

			}
		});	
        
		VoiceRecognizer.shareInstance().setSilentTime(1000);
        // 设置语音识别回调    
        VoiceRecognizer.shareInstance().setListener(new VoiceRecognizerListener() {
            
            @Override
            public void onVolumeChanged(int volume) {
            }
            
            // 录音状态变化        
            @Override
            public void onGetVoiceRecordState(VoiceRecordState state) {
	
            }

            // 单句语音解析结果
            @Override
            public void onGetResult(VoiceRecognizerResult result) {

        		// A null result or word list sends nothing and leaves voiceCallback pending for a
        		// later result.
        		if(result == null || result.words == null)return;
        		int wordSize	=	result.words.size();
        		StringBuilder	results		=	new StringBuilder();
        		// Each word becomes its own CRLF-led line with spaces removed, and a final CRLF
        		// ends the text; words "ni hao" and "ma" give "\r\nnihao\r\nma\r\n". Null words
        		// are skipped.
        		for(int i=0;i<wordSize;i++)
        		{
        			VoiceRecognizerResult.Word word = result.words.get(i);
        			if(word == null || word.text == null)continue;
        			results.append("\r\n");
        			results.append(word.text.replace(" ", ""));
        		}
        		results.append("\r\n");
        		
        		//回调JNI
        		// The pending id is cleared after one delivery, so each listenVoice call gets at
        		// most one result; results arriving with no pending id are dropped.
        		if(voiceCallback > 0){
        			JniCall.callNative(results.toString(), voiceCallback);
        			voiceCallback	=	0;
        		}

            }
            
            @Override
            public void onGetError(int errorCode) {
            	
            }
        });
        VoiceRecognizer.shareInstance().setResultType(0);
        //引擎启动
        int result = VoiceRecognizer.shareInstance().init(AppActivity.instance,appID);
        // A non-zero init code only shows a toast; construction goes on to set up the synthesizer.
        if(result != 0) {
            Toast.makeText(AppActivity.instance, "语音引擎初始化失败", Toast.LENGTH_SHORT).show();
        }
        
        
        
    	//设置念经监听事件
        SpeechSynthesizer.shareInstance().setListener(new TextSenderListener(){

			public void onGetError(int errorCode) {
				
			}

			public void onGetResult(TextSenderResult result) {
				// The listener is typed with the base TextSenderResult, and the audio bytes are
				// read from the synthesizer's subtype.
				SpeechSynthesizerResult speechSynthesizerResult = (SpeechSynthesizerResult) result;
				byte[] speech = speechSynthesizerResult.speech;      	
	        	String filepath;
				
				/*下面获取SD卡根目录*/
				boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);   //判断sd卡是否存在
				// Without mounted external storage the clip goes to the app's mediaFiles directory
				// from getDir. Otherwise it goes to a Tencent/mm folder on external storage, which
				// is created here if missing.
				if(!sdCardExist)
				{
					File	mediaFilesDir = AppActivity.instance.getDir("mediaFiles", Context.MODE_WORLD_READABLE);
		        	filepath	= mediaFilesDir.getPath();
				}else{
		        	filepath = Environment.getExternalStorageDirectory().getPath() + "/Tencent/mm";    //SD卡下的语音目录
		        	
					File	outputpath	=	new File(filepath);
					if(!outputpath.exists()){
						outputpath.mkdirs();
					}
		        }
	
	        	Date	date = new Date(); 
	        	// Names have one-second resolution, so two clips finished in the same second share
	        	// a file name, and the later write replaces the earlier bytes.
	        	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
				String	timeStamp = dateFormat.format(date);
				
				String	voiceType	=	".mp3";
				// Any value other than 0, 1 or 2 keeps the .mp3 default.
				if(voiceFormat == 0)
				{
					voiceType	=	".mp3";
				}else if(voiceFormat == 1)
				{
					voiceType	=	".wav";
				}else if(voiceFormat == 2)
				{
					voiceType	=	".amr";
				}
				String voiceFileName	=	filepath + "/" + timeStamp + voiceType;
	        	File	voiceFile	=	new	File(voiceFileName);
	        	// An IOException here is only logged. Opening the stream below creates the file
	        	// itself, and if that fails the clip is dropped without playing.
	        	if(!voiceFile.exists())
	        	{
	        		try
	        		{
	        			voiceFile.createNewFile();
	        		} catch (IOException e)
	        		{
	        			e.printStackTrace();
	        		}
	        	}
	        	
	        	FileOutputStream	voiceOutputStream	=	null;
	        	try
	        	{
	        		voiceOutputStream	=	new FileOutputStream(voiceFile); 
	        	} catch (FileNotFoundException e)
	        	{
	        		e.printStackTrace();
	        		return;
	        	}
	        	// A failed write is logged and the stream is still closed; playback is then
	        	// attempted on whatever reached the file.
	        	try
	        	{
	        		voiceOutputStream.write(speech);
	        	} catch (IOException e)
	        	{
	        		e.printStackTrace();
	        	} finally
	        	{
	        		try
	        		{
	        			voiceOutputStream.close();
	        		} catch (IOException e)
	        		{
	        			e.printStackTrace();
	        		}
	        	}

	        	// Player errors are only logged, so they never reach the synthesizer callback's
	        	// caller.
	        	try
	        	{
	        		mPlayer.playFile(voiceFileName);
	        	} catch (IllegalArgumentException e)
	        	{
	        		e.printStackTrace();
	        	} catch (SecurityException e)
	        	{
	        		e.printStackTrace();
	        	} catch (IllegalStateException e)
	        	{
	        		e.printStackTrace();
	        	}
			}

			public void onGetVoiceRecordState(TextSenderState state) {
				
			}
        	
        });  
        // 可以设置三种格式 ：MP3 或WAV 或 AMR
        SpeechSynthesizer.shareInstance().setFormat(voiceFormat);
        // 设置返回音量为原来的1.0倍
        SpeechSynthesizer.shareInstance().setVolume(1);
        //引擎启动
        int	nResult	= SpeechSynthesizer.shareInstance().init(AppActivity.instance, appID);
        if(nResult != 0) {
            Toast.makeText(AppActivity.instance, "语音合成引擎初始化失败", Toast.LENGTH_SHORT).show();
            return ;
        }
        
    }

    private String buildTransaction(final String type) {
        // Appends the current milliseconds to the type, giving "appdata" followed by digits; a
        // null type gives just the digits.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
	//登录
	public void login(int callback){
		//缓存回调
		callMap.put("login", callback);
		//发送微信请求
		SendAuth.Req req = new SendAuth.Req();
		 // Asks WeChat for the user-info scope. The callback id stays in callMap until
		 // getCallback("login") removes it.
		 req.scope = "snsapi_userinfo";
		 req.state = "wechat_majiang";
		 api.sendReq(req);	
	}
	//发送信息请求
	public void sendReq(HashMap<String, String> params){
		//微信消息体
		WXMediaMessage msg = new WXMediaMessage();
		//微信媒体类型
		WXMediaMessage.IMediaObject obj = null;
		
		//如果是下载请求
		if(params.get("kind").equals("download")){
			// params must hold "kind", or the equals calls throw NullPointerException. A download
			// link appends the game as a query, so base B and game g give B?game=g.
			WXWebpageObject web = new WXWebpageObject();
			web.webpageUrl =params.get("share_download")+"?game="+params.get("game");
			obj = web;
			// A missing title falls back to a fixed default; the description may stay null.
			msg.title =  params.get("title") !=null ? params.get("title"):"红中159";
			msg.description = params.get("msg");
		}
		//分享进入游戏
		else if(params.get("kind").equals("enter")){
			WXWebpageObject web = new WXWebpageObject();
			// The room is appended straight to the share value, then the game, so share S, room 12
			// and game g give S12&game=g&.
			web.webpageUrl =params.get("share")+params.get("room")+"&game="+params.get("game")+"&";
			obj = web;
			msg.title =  params.get("title")!=null ? params.get("title"):"红中159";
			msg.description = params.get("msg");
		}
		//分享图片
		else if(params.get("kind").equals("share_img"))
		{
			String path = params.get("path");
			if(path != null)
			{
				WXImageObject img = new WXImageObject();
				img.setImagePath(path);
				obj	=	img;
				
				// The thumbnail keeps the aspect ratio at width 200: a 1000x600 image gives kw 0.2
				// and height 120.
				Bitmap bmp = BitmapFactory.decodeFile(path);
				// A missing or unreadable image sends nothing, as a share without a path does.
				if(bmp == null)
					return;
				float kw = (float)200/bmp.getWidth();
				int nH = (int)(bmp.getHeight()*kw);
				Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 200, nH, true);
				// Only the thumbnail bytes are kept from the decoded image; the full image reaches
				// WeChat through its path.
				bmp.recycle();
				msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
			}else
			{
				return;
			}
		}
		
		// An unrecognized kind still sends a message, with no media object and no title.
		msg.mediaObject = obj;
		


    	SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("appdata");
        req.message = msg;
        // Tag 1 picks the chat session and any other number the timeline; without a tag the scene
        // keeps the Req default. A non-numeric tag throws NumberFormatException.
        if(params.get("tag") != null){
        	int k = Integer.parseInt(params.get("tag"));
        	req.scene = k==1?SendMessageToWX.Req.WXSceneSession:SendMessageToWX.Req.WXSceneTimeline;
        }
        api.sendReq(req);
        
	}
	//监听说话
	public void listenVoice(int callback){
		// onGetResult delivers the next recognized text to this id once and then clears it.
		voiceCallback = callback;
		VoiceRecognizer.shareInstance().start();	
	}
	//播放录音
	public void playVoice(String text){
		// A non-zero start code is shown as a toast. On success the audio arrives later through
		// the synthesizer listener set in the constructor.
		int result = SpeechSynthesizer.shareInstance().start(text);
        if(result != 0) {
            Toast.makeText(AppActivity.instance, "error:" + result, Toast.LENGTH_SHORT).show();
            return ;
        }
	}
	public boolean isInstalled(){
		return api.isWXAppInstalled();
	}
	/**
	 * Returns 0 when no id is stored, so 0 can't serve as a real callback id. A found id is
	 * removed, so each stored id is returned only once.
	 */
	public int getCallback(String key){
		Integer result =  callMap.get(key);
		int callback = 0;
		if(result !=null){
			callback = result;
			callMap.remove(key);
		}
		return callback;
	}
}
