/*
 * A single background thread polls the static request field and plays the track it indexes in
 * trackNames. The static callers requestTrack (play once) and queueTrack (loop count 99) first
 * call cancelTrack, then set the loop count on the shared instance, and only then post the index.
 * run takes the index, clears it and calls playTrack. playTrack reloads only when the file name
 * differs from the loaded one and otherwise restarts the existing player. releaseTrack empties fn,
 * so the next request for any track goes through loadTrack again.
 */
import java.io.InputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * 音频播放线程类（单一实例）
 * 管理音频资源的加载和播放，支持循环播放次数控制
 * 播放请求由线程轮询处理
 */
public class MusicPlayer extends Thread {
	/**
	 * The index in request selects an entry here, and loadTrack resolves the name under "/sound/".
	 */
	public static String[] trackNames = { "menu.mid", "back_happy.mid",
			"enterfight.mid", "levelup.mid", "restore.mid", "back_fight.mid",
			"back_happy.mid", "soundset.mid" };

    //请求播放的音轨编号，-1表示无请求
    private static volatile int request = -1;
    //播放器实例
    private static MusicPlayer instance = new MusicPlayer();
    /**
     * The name of the loaded track. releaseTrack sets it to "", so the comparison in playTrack
     * forces a reload.
     */
    private String fn = ""; // 文件名称
    private String ls = "";
    /**
     * Holds the name of the looping track set by queueTrack. While it is non-empty, further
     * queueTrack calls are ignored until cancelTrack resets it.
     */
    private String req = "";
    /**
     * Passed to setLoopCount: requestTrack sets 1 and queueTrack sets 99.
     */
    private int times; // 播放次数
    private Player p = null; // 音频播放
    private InputStream is = null; // 音频数据

    public MusicPlayer() {
        super();
        // The polling loop never sleeps, so it runs at the lowest priority.
        setPriority(Thread.MIN_PRIORITY);
    }

    /**
     * This single thread handles every play request. request is taken and cleared before
     * playTrack, so a request made while a track loads is kept.
     */
    public void run() {
        while (true) { // 相当于轮询
            // Reads the volatile field once, so the check and the array index use the same value.
            int f = request;
            if (f > -1) {
                request = -1;
                instance.playTrack(trackNames[f]);
            }
        }
    }

	/**
	 * 请求播放一次指定音轨
	 */
    public static void requestTrack(int f) {
        // Cancelling also clears req, so a later queueTrack is accepted again.
        cancelTrack();
        instance.times = 1;
        request = f;
    }

    /**
     * 获取播放器是否正在播放音频文件
     */
	public static boolean isPlaying() {
		if (instance.p == null)
			return false;
		// Returns false when nothing is loaded, and otherwise true only in the STARTED state.
		return instance.p.getState() == Player.STARTED ? true : false;
	}

	/**
	 * 请求循环播放指定音轨
	 */
    public static void queueTrack(int file) {
        // 已有排队的音轨时直接返回
        if (!instance.req.equals("")) {
			return;
        }
        cancelTrack();
        instance.times = 99;
        request = file;
        instance.req = trackNames[file];
    }

    /**
     * 停止当前播放的音乐并清除请求
     */
    public static void cancelTrack() {
        request = -1;
        instance.releaseTrack();
        instance.req = "";
    }

    /**
     * 开始播放音频
     */
    public synchronized void playTrack(String s) {
        // A different name means a new file, so the old player and stream are released before
        // loading.
        if (!s.equals(this.fn)) {
            releaseTrack();
            this.fn = s;
            loadTrack();
        } else {
            try {
                // Same file: the player is stopped if it is running, then it waits for PREFETCHED
                // and starts again without reloading.
                if (this.p.getState() == Player.STARTED) {
                    this.p.stop();
                }
                while (this.p.getState() != Player.PREFETCHED);
                if (this.p.getState() == Player.PREFETCHED) {
                    this.p.start();
                }
            } catch (MediaException e) {
                System.out.println((new StringBuffer()).append("restart:")
                    .append(e).toString());
            }
        }
    }

    /**
     * 释放音频资源
     */
    public void releaseTrack() {
        if (p != null) {
            p.close();
            p = null;
        }
        if (is != null) {
            try {
                is.close();
            } catch (Exception ex) {
            }
            is = null;
            ls = null;
        }
        fn = ""; // 文件名称
    }

	/**
	 * 装载音轨
	 */
    public void loadTrack() {
        p = null;
        if (fn == null) {
            return;
        }
        try {
            is = ResourceLoader.getResource(getClass(), 
                                         (new StringBuffer())
                                         .append("/sound/").append(fn).toString());
            // The type comes from the last three characters, e.g. "menu.mid" gives "mid", which
            // selects audio/midi.
            String s = fn.substring(fn.length() - 3);
            if (s.equals("wav")) {
                p = Manager.createPlayer(is, "audio/x-wav");
            } else if (s.equals("mid")) {
                p = Manager.createPlayer(is, "audio/midi");
            }
            p.realize();
            VolumeControl vc = (VolumeControl) ((Controllable) p).getControl(
                "VolumeControl");
            if (vc != null) {
                // Scales the menu level by 20, e.g. a level of 5 gives 100, the top of
                // VolumeControl's 0–100 range.
                vc.setLevel(GameCanvas.soundMenu.soundLevel[0] * 20);
            }
            // The loop count must be set before start to take effect on this run.
            p.setLoopCount(times);
            p.start();
        } catch (Exception ex) {
        }
    }
}
