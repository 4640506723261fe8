/*
 * Holds one shared, serializable record of playback measurements and session details, reached only
 * through getInstance, which creates it on first call and returns that same object on every later
 * call. Callers write and read it field by field through plain getters and setters; nothing here
 * computes, checks or clears values, so each value stays until a setter overwrites it, even across
 * separate playbacks. The quit reason starts at PlayerQuitReason.UNDEFINED, and toString prints a
 * subset of the fields on one bracketed line.
 */
package com.obrilor.video.videoplayer;

import java.io.Serializable;

/**
 * 视频播放数据实体类
 */

public class PlayerReportInfo implements Serializable{

	private static final long serialVersionUID = 1L;

	// firstStartTime变量用来存储播放器开始播放的第一个时间

	private long firstStartTime = 0L;
	private long firstBufferStartTime = 0l;

	private long firstBufferEndTime = 0l;

	/**
	 * Starts false and is read through isIsnotnet rather than a get-prefixed getter.
	 */
	private boolean isnotnet = false;

	/**
	 * Its getter and setter drop the m prefix: getNotNetfirstBufferTime and
	 * setNotNetfirstBufferTime.
	 */
	private long mNotNetfirstBufferTime = 0;

	private int dragStuckBufferOk; // 拖拽时的被卡次数

	private int stuckBufferOk; // 总的被卡次数

	/**
	 * Private, so the only way to obtain an instance is getInstance. The six explicit zero
	 * assignments match Java's defaults for these fields, so a new instance has every numeric
	 * field at zero except pbre.
	 */
	private PlayerReportInfo() {
		super();
		stkpos = 0;
		stkres = 0;
		sstktm = 0;
		vtm = 0;
		pn = 0;
		tu = 0;
	}
	
	/**
	 * Lazy creation: the first call builds the instance, and later calls return the same object
	 * with whatever values earlier callers set. The null check and assignment are not
	 * synchronized.
	 */
	public static PlayerReportInfo getInstance(){
		if(instance==null){
			instance=new PlayerReportInfo();
		}
		return instance;
	}
	
	//该类是视频播放器关闭的原因
	public static final class PlayerQuitReason {
		public static final int FINISHED_PLAYING = 0; // 播放完毕
		public static final int QUIT_BY_USER = 1; // 用户退出
		public static final int UNDER_BACKGROUND = 2; // 后台播放
		public static final int EPISODES_SWITCH = 3; // 分集切换
		public static final int UNDEFINED = 10; // 未知原因	
	}
	

	/**
	 * Stays UNDEFINED (10) until a caller records a reason with setPbre.
	 */
	private int pbre = PlayerQuitReason.UNDEFINED;

	private String dev;

	private String mac;

	private String ver;

	private int nt;

	private String ih;

	private String svr;

	private int pos;

	private int err;

	private String sid;

	private int ok;

	private long bpos;

	private long btm;

	private long drate;

	private long nrate;

	private int msok;

	private long stkpos; // 卡顿时间点的起始位置

	private int stkres; // 卡顿结果

	private long stktm; // 卡顿时长

	private long sstktm; // 卡顿开始时间

	private int spos;

	private int epos;

	private int vtm;

	private int pn;

	private int tu;

	private String type;

	private String mid;

	private int dpos; // 拖拽前时间

	public long getBpos() {
		return bpos;
	}

	public long getBtm() {
		return btm;
	}

	public String getDev() {
		return dev;
	}


	public int getDpos() {
		return dpos;
	}

	public int getDragStuckBufferOk() {
		return dragStuckBufferOk;
	}

	public long getDrate() {
		return drate;
	}

	public int getEpos() {
		return epos;
	}

	public int getErr() {
		return err;
	}

	public long getFirstBufferEndTime() {
		return firstBufferEndTime;
	}

	public long getFirstBufferStartTime() {
		return firstBufferStartTime;
	}

	public long getFirstStartTime() {
		return firstStartTime;
	}

	public String getIh() {
		return ih;
	}

	public String getMac() {
		return mac;
	}

	public String getMid() {
		return mid;
	}

	public int getMsok() {
		return msok;
	}

	public long getNotNetfirstBufferTime() {
		return mNotNetfirstBufferTime;
	}

	public long getNrate() {
		return nrate;
	}

	public int getNt() {
		return nt;
	}

	public int getOk() {
		return ok;
	}

	public int getPbre() {
		return pbre;
	}

	public int getPn() {
		return pn;
	}

	public int getPos() {
		return pos;
	}

	public String getSid() {
		return sid;
	}

	public int getSpos() {
		return spos;
	}

	public long getSstktm() {
		return sstktm;
	}

	public long getStkpos() {
		return stkpos;
	}

	public int getStkres() {
		return stkres;
	}

	public long getStktm() {
		return stktm;
	}

	public int getStuckBufferOk() {
		return stuckBufferOk;
	}

	public String getSvr() {
		return svr;
	}

	public int getTu() {
		return tu;
	}

	public String getType() {
		return type;
	}

	public String getVer() {
		return ver;
	}

	public int getVtm() {
		return vtm;
	}

	public boolean isIsnotnet() {
		return isnotnet;
	}

	public void setBpos(long bpos) {
		this.bpos = bpos;
	}

	public void setBtm(long btm) {
		this.btm = btm;
	}

	public void setDev(String dev) {
		this.dev = dev;
	}


	public void setDpos(int dpos) {
		this.dpos = dpos;
	}

	public void setDragStuckBufferOk(int dragStuckBufferOk) {
		this.dragStuckBufferOk = dragStuckBufferOk;
	}

	public void setDrate(long drate) {
		this.drate = drate;
	}

	public void setEpos(int epos) {
		this.epos = epos;
	}

	public void setErr(int err) {
		this.err = err;
	}

	public void setFirstBufferEndTime(long firstBufferEndTime) {
		this.firstBufferEndTime = firstBufferEndTime;
	}

	public void setFirstBufferStartTime(long firstBufferStartTime) {
		this.firstBufferStartTime = firstBufferStartTime;
	}

	public void setFirstStartTime(long firstStartTime) {
		this.firstStartTime = firstStartTime;
	}

	public void setIh(String ih) {
		this.ih = ih;
	}

	public void setIsnotnet(boolean isnotnet) {
		this.isnotnet = isnotnet;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public void setMsok(int msok) {
		this.msok = msok;
	}

	public void setNotNetfirstBufferTime(long mNotNetfirstBufferTime) {
		this.mNotNetfirstBufferTime = mNotNetfirstBufferTime;
	}

	public void setNrate(long nrate) {
		this.nrate = nrate;
	}

	public void setNt(int nt) {
		this.nt = nt;
	}

	public void setOk(int ok) {
		this.ok = ok;
	}

	public void setPbre(int pbre) {
		this.pbre = pbre;
	}

	public void setPn(int pn) {
		this.pn = pn;
	}

	public void setPos(int pos) {
		this.pos = pos;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setSpos(int spos) {
		this.spos = spos;
	}

	public void setSstktm(long sstktm) {
		this.sstktm = sstktm;
	}

	public void setStkpos(long stkpos) {
		this.stkpos = stkpos;
	}

	public void setStkres(int stkres) {
		this.stkres = stkres;
	}

	public void setStktm(long stktm) {
		this.stktm = stktm;
	}

	public void setStuckBufferOk(int stuckBufferOk) {
		this.stuckBufferOk = stuckBufferOk;
	}

	public void setSvr(String svr) {
		this.svr = svr;
	}

	public void setTu(int tu) {
		this.tu = tu;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}

	public void setVtm(int vtm) {
		this.vtm = vtm;
	}

	/**
	 * Prints firstStartTime under the label mfristStartTime, inside a prefix that reads
	 * PlayReportData. Left out of the string are the first-buffer times, isnotnet, the no-network
	 * buffer time, both stuck counters, sstktm, dpos and pbre.
	 */
	@Override
	public String toString() {
		return "PlayReportData [mfristStartTime=" + firstStartTime + ", dev="
				+ dev + ", mac=" + mac + ", ver=" + ver + ", nt=" + nt
				+ ", ih=" + ih + ", svr=" + svr + ", pos=" + pos + ", err="
				+ err + ", sid=" + sid + ", ok=" + ok + ", bpos=" + bpos
				+ ", btm=" + btm + ", drate=" + drate + ", nrate=" + nrate
				+ ", msok=" + msok + ", stkpos=" + stkpos + ", stktm=" + stktm
				+ ", stkres=" + stkres + ", spos=" + spos + ", epos=" + epos
				+ ", vtm=" + vtm + ", pn=" + pn + ", tu=" + tu + ", type="
				+ type + ", mid=" + mid + "]";
	}
	
	/**
	 * The one shared object, null until getInstance first runs. Being static, it is not part of
	 * the serialized state of any instance.
	 */
	private static PlayerReportInfo instance=null;
}
