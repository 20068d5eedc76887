/*
 * Plays short prompt sounds one at a time and runs a callback after each. play uses a one-stream
 * SoundPool, which gives no completion event, so it waits the clip length measured with
 * MediaPlayer at construction before checkPending runs the callback and starts the next queued
 * sound. play2 uses MediaPlayer and its completion event instead. Both share m_busy and
 * m_pendingPlay, whose head is the sound now playing.
 */
package com.calrarex.androidLib;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class VoiceTip {

	private Context m_context;

	SoundPool soundPool;

	int voiceChaZhaoTime;
	int voiceYesTime;
	int voiceNoTime;
 

	int voiceChaZhao;
	int voiceYes;
	int voiceNo;
 

	public int getVoiceChaZhao() {
		return voiceChaZhao;
	}

	public int getvoiceYes() {
		return voiceYes;
	}

	public int getvoiceNo() {
		return voiceNo;
	}

	public VoiceTip(Context context) {
		m_context = context;
		// Single stream on the music stream type, through the builder on Lollipop and later and
		// the older constructor before it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			SoundPool.Builder poolBuilder = new SoundPool.Builder();
			poolBuilder.setMaxStreams(1);
			AudioAttributes.Builder attributesBuilder = new AudioAttributes.Builder();
			attributesBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
			poolBuilder.setAudioAttributes(attributesBuilder.build());
			soundPool = poolBuilder.build();
		} else {
			soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		}

		// Durations are measured here in milliseconds, so getTime has them before the first play.
		voiceChaZhaoTime = InitRawTime(R.raw.chazhao);
		voiceYesTime = InitRawTime(R.raw.zdl);
		voiceNoTime = InitRawTime(R.raw.dbq);
 

		// load returns the pool's sound IDs; these, not the raw resource IDs, are what play and
		// getTime take.
		voiceChaZhao = soundPool.load(context, R.raw.chazhao, 1);
		voiceYes = soundPool.load(context, R.raw.zdl, 1);
		voiceNo = soundPool.load(context, R.raw.dbq, 1);
 

	}

	int InitRawTime(int rawId) {
		MediaPlayer mp = MediaPlayer.create(m_context, rawId);
		int time = mp.getDuration();
		mp.release();
		return time;
	}

	/**
	 * Maps a sound ID to its wait in ms; any ID other than the prompt and the no sound gets the
	 * yes duration. The prompt waits 50 ms less than its length, e.g. a 1200 ms clip gives 1150
	 * ms.
	 */
	private int getTime(int type) {
		int time = 0;

		if (type == voiceChaZhao) {
			time = voiceChaZhaoTime;
			time = time-50 ;
		} else if (type == voiceNo) {
			time = voiceNoTime;
		} else {
			time = voiceYesTime;
		}
		return time;
	}

	boolean m_busy = false;
	List<voiceFunc> m_pendingPlay = new ArrayList<>();

	interface Completer {
		public void onComplete();
	}

	class voiceFunc {
		public int type;
		public Completer func;

		public voiceFunc(int t, Completer f) {
			type = t;
			func = f;
		}
	}

	/**
	 * When idle, plays at once and records the entry as head. When busy, the request is appended
	 * only if replacePending is true; otherwise it is dropped along with its callback.
	 */
	public void play(int type, Completer cb, boolean replacePending) {

		if (m_busy) {
			if (replacePending) {
				m_pendingPlay.add(new voiceFunc(type, cb));
			}
			return;
		}
		soundPool.play(type, 1, 1, 1, 0, 1);
		m_pendingPlay.add(new voiceFunc(type, cb));
		m_busy = true;
		TimerHandler.postDelayed(myTimerRun, getTime(type));

	}

	/**
	 * Here type goes to MediaPlayer.create as a resource ID, and each player is released in its
	 * own completion callback.
	 */
	void doPlay(int type) {
		MediaPlayer mp = MediaPlayer.create(m_context, type);
		mp.start();
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer player) {
				player.release();
				checkPending2();
			}
		});
	}

	/**
	 * MediaPlayer variant that advances on real completion; completion calls checkPending2, which
	 * plays the next entry through MediaPlayer too.
	 */
	public void play2(int type, Completer cb, boolean replacePending) {

		if (m_busy) {
			if (replacePending) {
				m_pendingPlay.add(new voiceFunc(type, cb));
			}
			return;
		}
		doPlay(type);
		m_pendingPlay.add(new voiceFunc(type, cb));
		m_busy = true;

	}

	private void checkPending2() {
		voiceFunc func = m_pendingPlay.remove(0);
		if (func.func != null)
			func.func.onComplete();

		if (!m_pendingPlay.isEmpty()) {
			func = m_pendingPlay.get(0);
			doPlay(func.type);
		} else {
			m_busy = false;
		}
	}

	/**
	 * Runs after the timer: removes the finished head, calls its completer, then plays the next
	 * entry, or clears m_busy when none is left.
	 */
	private void checkPending() {
		voiceFunc func = m_pendingPlay.remove(0);
		if (func.func != null)
			func.func.onComplete();

		if (!m_pendingPlay.isEmpty()) {
			func = m_pendingPlay.get(0);
			soundPool.play(func.type, 1, 1, 1, 0, 1);
			TimerHandler.postDelayed(myTimerRun, getTime(func.type));
		} else {
			m_busy = false;
		}

	}

	/**
	 * 延时
	 */
	Handler TimerHandler = new Handler();
	/**
	 * new Handler() binds to the looper of the thread that constructs VoiceTip, so checkPending
	 * runs on that thread.
	 */
	Runnable  myTimerRun = new Runnable() {
		public void run() {
			checkPending();
		}
	};

}
