/*
 * Records microphone audio, Speex-encodes it and hands it to native code through JniCall, and
 * decodes received Speex data into a streaming AudioTrack. getRecoder builds one shared instance
 * whose constructor creates the recorder, the track, the cache folder and a playback thread that
 * waits on voiceQueue. startRecoder reads PCM on a new thread and passes it to writeToMem until
 * recoding turns false. stopRecoder with send "true" encodes and sends the buffer, and otherwise
 * drops it. Buffers queued by playData(byte[], int) play in arrival order on the thread, until
 * releaseRecoder ends it.
 */
package com.dorsatec.game.mj.tools;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder.AudioSource;
import android.util.Log;

import com.dorsatec.game.mj.AppActivity;
import com.dorsatec.game.mj.JniCall;
import com.dorsatec.game.mj.Speex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.util.ByteArrayBuffer;

public class Recoder {
	/**
	 * At 8000 Hz, stereo and 16-bit, one 320-byte frame holds 80 sample pairs, which is 10 ms of
	 * audio.
	 */
	private int sampleRateInHz = 8000; // 设置采样率
	private int source = AudioSource.MIC;
	private int channelConfig = AudioFormat.CHANNEL_IN_STEREO; // 设置录音的声道，CHANNEL_IN_STEREO为双声道，CHANNEL_IN_MONO为单声道
	private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;

	/**
	 * buffSize is the minimum size AudioRecord reports for these settings and the length of each
	 * read in startRecoder. trackSize is the AudioTrack minimum and the chunk size used in play.
	 */
	private int buffSize = 0;
	private int trackSize = 0;
	private AudioRecord recoder;
	private AudioTrack track;
	public static Recoder instance = null;

	/**
	 * volatile because the record thread polls it while stopRecoder clears it from the caller's
	 * thread.
	 */
	private volatile boolean recoding = false;
	/**
	 * Names the file cachePath + id + ".data"; play resets it to 0 after playing.
	 */
	private long fileID = 0;
	private String cachePath = "";
	private ArrayList<byte[]> voiceQueue = null;
	/**
	 * Loop flag for the playback thread; releaseRecoder clears it and then interrupts the thread.
	 */
	private volatile boolean run = true;
	private ByteArrayBuffer tempVoice = null;

	private Thread playTh = null;
	private Recoder() {
		buffSize = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig,
				audioFormat);
		recoder = new AudioRecord(source, sampleRateInHz, channelConfig,
				audioFormat, buffSize);
		trackSize = AudioTrack.getMinBufferSize(sampleRateInHz, channelConfig,
				audioFormat);
		track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRateInHz,
				channelConfig, audioFormat, trackSize, AudioTrack.MODE_STREAM);
		cachePath = AppActivity.getGamePath() + "cache/rec/";
		File file = new File(cachePath);
		if (!file.exists())
			file.mkdirs();
		voiceQueue = new ArrayList<byte[]>();
		playTh = new Thread() {
            public void run() {
            	while(run)
            	{
            		// The thread holds voiceQueue's lock while it decodes and plays, and wait
            		// releases that lock. So playData blocks until the current clip ends, and its
            		// notifyAll wakes the thread. An interrupt ends the wait, the loop sees run
            		// false, and the thread releases the track.
            		synchronized (voiceQueue) {
            			if(voiceQueue.size() > 0)
            			{
            				byte[]	cur	=	voiceQueue.remove(0);
            				playVoiceFunc(cur);
            			}else
            			{
            				try {
								voiceQueue.wait();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
            			}
        			}
            	}
            	track.release();
            }
        };
        playTh.start();
	}

	/**
	 * Creates the instance on first use; after releaseRecoder the next call builds a fresh one.
	 */
	public static Recoder getRecoder() {
		if (instance == null)
			instance = new Recoder();
		return instance;
	}

	public static void releaseRecoder() {
		if (instance != null) {
			// The recorder is released here, while the track is released by the playback thread
			// once its loop ends.
			instance.recoder.release();
			instance.run = false;
			instance.playTh.interrupt();
			instance = null;
		}
	}

	public void stopRecoder() {
		recoding = false;
		
	}

	public boolean isRecoding() {
		return recoding;
	}

	// 发送编码数据
	public synchronized void sendMemVoice() {
		// Encodes all PCM gathered since startRecoder and sends it in one buffer, then drops the
		// buffer so the next recording starts empty. If nothing was recorded, nothing is sent.
		if(tempVoice != null && tempVoice.length() > 0){
			byte[] buf = encode(tempVoice.toByteArray());
			JniCall.sendbuf(buf,buf.length);
			tempVoice.clear();
			tempVoice = null;
		}
	}
	// 发送编码数据
	public void sendVoice() throws IOException {
		String filePath = cachePath + fileID + ".data";
		File file = new File(filePath);
		if (file.exists()) {
			FileInputStream in = new FileInputStream(file);
			// The file is read in 320-byte pieces only to join them, and its bytes are sent as
			// stored. The backing array goes with the valid length, since its capacity may be
			// larger.
			byte[] buf = new byte[320];
			ByteArrayBuffer	bBuff		=	new ByteArrayBuffer(0);
			int len = in.read(buf);
			while (len > 0)
			{
				bBuff.append(buf, 0, len);
				len = in.read(buf);
			}
			in.close();
			JniCall.sendbuf(bBuff.buffer(),bBuff.length());
		}
	}
	public String convToStr() throws IOException {
		String filePath = cachePath + fileID + ".data";
		File file = new File(filePath);
		String	result	=	"";
		if (file.exists()) {
			FileInputStream in = new FileInputStream(file);
			byte[] buf = new byte[320];
			byte[] encode = new byte[320];
			int len = in.read(buf);
			while (len > 0) {
				// Each read is encoded as a full 320-byte frame. clear zeroes the buffer
				// afterwards, so a short last read is padded with zeros rather than old bytes.
				int enLen = Speex.doEncode(buf, encode);
				result	+= byte2hex(encode,enLen);
				clear(buf);
				len = in.read(buf);
			}

			in.close();
		}
		return result;
	}
	//播放队列
	public void playVoiceFunc(byte[] buf) {
		synchronized (voiceQueue) {
    		JniCall.changeMusic(0);
    		track.play();
    		int offset = 0;
    		Log.e("recv len", buf.length + "     test");
    		while(offset < buf.length)
    		{
    			// 每次解码最多38字节的编码数据
    			int maxLen = buf.length - offset;
    			// Decodes 38 encoded bytes at a time; an 80-byte buffer splits into 38, 38 and 4.
    			if(maxLen > 38)maxLen = 38;
    			byte[] de = Speex.doDecode(buf,offset,maxLen);
            	offset = offset + maxLen;
            	track.write(de, 0, de.length);
    		}
    		track.stop();
    		JniCall.changeMusic(1);
		}

	}
	//播放实时数据
	public synchronized void playData(byte[] cur,int size) {
		// size is ignored and the whole array is queued; notifyAll wakes the playback thread if it
		// is waiting.
		synchronized (voiceQueue) {
			voiceQueue.add(cur);
			voiceQueue.notifyAll();
		}
	}
	
	
	//播放实时数据
	public void playData(String data) {
		// Plays on the calling thread, unlike the queued version. Hex that is empty, odd-length or
		// invalid plays nothing.
		track.play();
		byte[] buf = hex2byte(data);
		if (buf == null)
			buf = new byte[0];
		int offset = 0;
		Log.e("recv len", buf.length + "     test");
		while(offset < buf.length)
		{
			int maxLen = buf.length - offset;
			if(maxLen > 38)maxLen = 38;
			byte[] de = Speex.doDecode(buf,offset,maxLen);
        	offset = offset + maxLen;
        	track.write(de, 0, de.length);
		}
		track.stop();
	}

	// 播放录音
	public void play() throws IOException {
		String filePath = cachePath + fileID + ".data";
		File file = new File(filePath);
		if (file.exists()) {
			FileInputStream in = new FileInputStream(file);
			
			track.play();
			// The file bytes go to the track as they are, in chunks of trackSize.
			byte[] info = new byte[trackSize];
			int len = in.read(info);
			while (len > 0) {
				track.write(info, 0, len);
				len = in.read(info);
			}
			track.stop();
			
			in.close();

			fileID = 0;
		}
	}

	/**
	 * Writes two lowercase hex digits for each of the first len bytes, so bytes 0x0A and 0xFF give
	 * "0aff".
	 */
	public static String byte2hex(byte[] b, int len) {
		StringBuffer sb = new StringBuffer();
		for (int n = 0; n < len; n++) {
			// 整数转成十六进制表示
			String tmp = Integer.toHexString(b[n] & 0XFF);
			if (tmp.length() == 1) {
				sb.append("0" + tmp);
			} else {
				sb.append(tmp);
			}
		}
		return sb.toString();

	}

	/**
	 * Reverses byte2hex after trimming whitespace, so "0aff" gives {0x0A, (byte) 0xFF}. Null,
	 * empty, odd-length or non-hex input gives null.
	 */
	public static byte[] hex2byte(String str) { // 字符串转二进制
		if (str == null)
			return null;
		str = str.trim();
		int len = str.length();
		if (len == 0 || len % 2 == 1)
			return null;
		byte[] b = new byte[len / 2];
		try {
			for (int i = 0; i < str.length(); i += 2) {
				b[i / 2] = (byte) Integer
						.decode("0X" + str.substring(i, i + 2)).intValue();
			}
			return b;
		} catch (Exception e) {
			return null;
		}
	}

	public synchronized void writeToMem(byte[] data, int len) {
		// A read that ends after stopRecoder is dropped, so it can't reach the next recording.
		if (!recoding)
			return;
		if (tempVoice == null)
			tempVoice = new ByteArrayBuffer(0);

		tempVoice.append(data, 0, len);
	}

	// 写入文件
	public void writeToFile(byte[] data, FileOutputStream out)
			throws IOException {
		byte[] encode = encode(data);
		out.write(encode);
	}

	public void clear(byte[] arr) {
		int len = arr.length;
		for (int i = 0; i < len; i++) {
			arr[i] = 0;
		}
	}
	
	/**
	 * Splits PCM into 320-byte frames, zero-pads the last one and joins the Speex output. For
	 * example, 700 bytes give frames of 320, 320 and 60, and the 60-byte frame is padded to 320.
	 */
	public byte[] encode(byte[] data)
	{
		// 按320字节一帧进行编码
		byte[] buf = new byte[320];
		byte[] out = new byte[320];

		ByteArrayBuffer	byBuf	=	new ByteArrayBuffer(0);
		int	index	=	0;
		while(index < data.length)
		{
			int len = data.length - index;
			if(data.length - index > 320)len = 320;
			clear(buf);
			System.arraycopy(data, index, buf, 0, len);
			int size = Speex.doEncode(buf, out);
			byBuf.append(out, 0, size);
			index += len;
		}
		return byBuf.toByteArray();
	}

	/**
	 * Shares the instance lock with writeToMem and sendMemVoice, so no append from the record
	 * thread can land between clearing the flag and flushing or dropping the buffer.
	 */
	public synchronized void stopRecoder(HashMap<String, String> params) {
		//设置录音状态
		recoding = false;
		String	send	=	params.get("send");
		//发送语音
		if(send != null && send.equals("true"))
		{
			sendMemVoice();	
		}else
		{
			if(tempVoice != null)
			{
				tempVoice.clear();
				tempVoice = null;
			}
		}
	}

	public void startRecoder(HashMap<String, String> params) {
		// Without an "id", nothing starts. Each call starts a new reader thread on the shared
		// AudioRecord.
		if (params.get("id") != null)
		{
			// 开始获取录音
			recoding = true;
			fileID = Integer.parseInt(params.get("id"));
			new Thread(new Runnable() {
				@Override
				public void run() {
					byte[] data = new byte[buffSize];
					recoder.startRecording();
					int result = 0;
					try {
						while (recoding) {
							result = recoder.read(data, 0, data.length);
							// Only these two error codes end the loop early; any other read count
							// is passed to writeToMem.
							if (result == AudioRecord.ERROR_BAD_VALUE
									|| result == AudioRecord.ERROR_INVALID_OPERATION) {
								recoding = false;
								Log.e("recoding error", "error num is: "
										+ result);
							} else
								writeToMem(data, result);
						}
						// The recorder is stopped on this thread once recoding has turned false.
						recoder.stop();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}		
	}
}
