/*
 * Drives a camera's RDT data channel through RDTAPIs: it initializes RDT, creates a channel on the
 * camera's session, reads or writes data, and aborts or exits the channel. Each create, destroy,
 * exit, read and write runs on its own Thread. That thread's field stays non-null while it works,
 * so a repeat call during that time is ignored, and the thread clears the field when it finishes.
 * channelId is set by the create thread and reset by the exit thread, and the read, write and
 * destroy paths check it before touching the channel. Results go to each non-null listener in
 * camera.getRdtListeners() on the worker thread while that list's monitor is held. A two-thread
 * pool runs the stream-start and raw-download tasks.
 */
package com.tutk.IOTC;

import android.util.Log;

import com.tutk.IOTC.camera.InterfaceCtrl;
import com.tutk.rdt.FaceInfo;
import com.tutk.utils.LogUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Control RDT. Include Init, Create, Destroy, Read, Write, Exit.
 */
public class RdtController {
	private final String logTag = "RDTCtrl";

	/**
	 * Payload length taken from the little-endian size field of the 8-byte header that the read
	 * thread receives first.
	 */
	private int fileSize = 0;
	/**
	 * Upper bound on a single RDT_Read request: 100 KiB, i.e. 102400 bytes.
	 */
	int maxChunkSize = 100 * 1024;// 声明一个最大包的大小
	/**
	 * Passed as the timeout argument to RDT_Create and to every RDT_Read in the read thread.
	 */
	int timeout = 20000;
	/**
	 * Set true when a valid header arrives, and set false again only when the outcome is handed to
	 * a listener.
	 */
	private boolean downloading = false;

	private final String headerMagic = "IOTC";
	/**
	 * Negative means no channel. It is volatile because the create and exit threads write it while
	 * other worker threads read it.
	 */
	volatile int channelId = -1;
	private String savePath;
	private ExecutorService executor = null;
	boolean taskRunning = false;
	
	private RdtCreateThread createThread;
	private RdtDestroyThread destroyThread;
	private RdtExitThread exitThread;
	private RdtReadThread readThread;
	private RdtWriteThread writeThread;

	private int remainingSize;
	private byte[] chunkBuffer;
	private byte[] tempBuffer;
	int connectChannel;
	String fileName;
	int requestedSize;
	int pendingCount;
	byte[] spareBuffer;
	byte[] downloadBuffer;

	Camera camera = null;

	private int readResult;// 下载读返回值
	int rdtError;

	/**
	 * The camera supplies the session id, the listener list and the stream start, so every worker
	 * dereferences it.
	 */
	protected RdtController(Camera camera) {
		super();
		this.camera = camera;
	}

	/**
	 * Runs RDT_Initialize synchronously on the caller's thread and passes its raw return code to
	 * each listener's onInitRDTResp.
	 */
	public void initRdt() {
		int result = RDTAPIs.RDT_Initialize();
		LogUtils.I(logTag, "[initRDT]-result = " + result);
		synchronized (camera.getRdtListeners()) {
			for (int i = 0; i < camera.getRdtListeners().size(); i++) {
				InterfaceCtrl.SimpleIRegisterRDTListener l = camera
						.getRdtListeners().get(i);
				LogUtils.I(logTag, "[initRDT]-listener = " + l);
				if (l != null) {
					l.onInitRDTResp(camera, result);
				}
			}
		}
	}

	/**
	 * If a channel exists it is aborted; otherwise any pending create on the session is exited.
	 * The pool is then shut down and nulled, so a later connectRdt or downloadData builds a new
	 * one.
	 */
	protected void release() {
		if (channelId >= 0) {
			destroyRdt();
		} else {
			exitRdt();
		}
		if (executor != null) {
			executor.shutdown();
			executor = null;
		}
	}

	/**
	 * The channel is created asynchronously, and listeners receive the new channel id. A call made
	 * while an earlier create is still running does nothing.
	 */
	protected void createRdt(int channel) {
		LogUtils.I(logTag, "[createRDT]-channel = " + channel
				+ ", mThreadRDTCreate = " + createThread);
		if (createThread == null) {
			createThread = new RdtCreateThread(channel);
			createThread.start();
			LogUtils.I(logTag, "[ThreadRDTCreate]-Start");
		}
	}

	/**
	 * Whichever of connectRdt or downloadData first builds the executor decides the name of its
	 * threads. The pool has two threads and an unbounded queue, so extra tasks wait instead of
	 * being rejected.
	 */
	protected void connectRdt(int channel) {
		this.connectChannel = channel;
		LogUtils.I(logTag, "connectRDT :" + connectChannel);

		if (executor == null) {
			final int corePoolSize = 2;
			final int maxPoolSize = 2;
			final int keepAliveSeconds = 60;
			executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize,
					keepAliveSeconds, TimeUnit.SECONDS,
					new LinkedBlockingQueue<Runnable>(),
					new ConnectThreadFactory(),
					new ThreadPoolExecutor.AbortPolicy());
		}
		// connectTask reads connectChannel when it runs, so a later call can change the channel
		// used by a task that is still queued.
		executor.execute(connectTask);
	}

	protected void destroyRdt() {
		if (this.destroyThread == null) {
			destroyThread = new RdtDestroyThread();
			destroyThread.start();

		}
	}

	protected void exitRdt() {
		if (exitThread == null) {
			exitThread = new RdtExitThread();
			exitThread.start();
		}
	}

	/**
	 * savePath is stored even when a read is already running. The running thread uses it only when
	 * it writes out pictures, so the latest value wins.
	 */
	protected void readRdt(String savePath) {
		this.savePath = savePath;
		if (readThread == null) {
			readThread = new RdtReadThread();
			readThread.start();
		}
	}

	/**
	 * A size of zero or less is rejected before anything is allocated or queued.
	 */
	protected void downloadData(String filename, int size) {
		if (size <= 0) {
			LogUtils.E(logTag, "[downloadData]-fileSize Error");
			return;
		}
		if (executor == null) {
			final int corePoolSize = 2;
			final int maxPoolSize = 2;
			final int keepAliveSeconds = 60;
			executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize,
					keepAliveSeconds, TimeUnit.SECONDS,
					new LinkedBlockingQueue<Runnable>(),
					new DownloadThreadFactory(),
					new ThreadPoolExecutor.AbortPolicy());
		}
		fileName = filename;
		requestedSize = size;
		downloadBuffer = new byte[requestedSize];
		executor.execute(downloadTask);
	}

	/**
	 * The whole array goes out in one RDT_Write. While an earlier write is still running, a new
	 * call is ignored and its data is not sent.
	 */
	protected void writeRdt(byte[] writeBuff) {
		if (writeThread == null) {
			writeThread = new RdtWriteThread(writeBuff);
			writeThread.start();
		}
	}

	/**
	 * 创建RDT线程
	 *
	 */
	private class RdtCreateThread extends Thread {
		int channel = 0;

		RdtCreateThread(int channel) {
			this.channel = channel;
		}

		@Override
		public void run() {
			// RDT_Create needs a live session, so a negative session id is reported through
			// onConnectIOTCError instead.
			if (camera != null && camera.getSessionId() >= 0) {
				channelId = RDTAPIs.RDT_Create(camera.getSessionId(), timeout,
						channel);
				LogUtils.I(logTag, "[ThreadRDTCreate]-mRDTChannelID = "
						+ channelId + ", mSID = " + camera.getSessionId()
						+ ", mChannel = " + channel);

				synchronized (camera.getRdtListeners()) {
					for (int i = 0; i < camera.getRdtListeners().size(); i++) {
						InterfaceCtrl.SimpleIRegisterRDTListener l = camera
								.getRdtListeners().get(i);
						LogUtils.I(logTag, "[ThreadRDTCreate]-listener = " + l);
						if (l != null) {
							l.onCreateRDTResp(camera, channelId);
						}
					}
				}
			} else {
				LogUtils.E(logTag, "[ThreadRDTCreate]-mSID = "
						+ camera.getSessionId());
				synchronized (camera.getRdtListeners()) {
					for (int i = 0; i < camera.getRdtListeners().size(); i++) {
						InterfaceCtrl.SimpleIRegisterRDTListener l = camera
								.getRdtListeners().get(i);
						Log.i(logTag, "[ThreadRDTCreate]-listener = " + l);
						if (l != null) {
							l.onConnectIOTCError(camera, camera.getSessionId());
						}
					}
				}

			}
			// Cleared last so that createRdt can start a new attempt only once listeners have been
			// told the result.
			createThread = null;
		}
	}

	private class RdtDestroyThread extends Thread {

		@Override
		public void run() {
			// With no channel, nothing is aborted and no listener is called, but the field is
			// still cleared.
			if (channelId >= 0) {
				int result = RDTAPIs.RDT_Abort(channelId);
				LogUtils.I(logTag, "[RDT_Destroy]-销毁RDT");
				LogUtils.I(logTag, "[ThreadRDTDestroy]-result = " + result);

				synchronized (camera.getRdtListeners()) {
					for (int i = 0; i < camera.getRdtListeners().size(); i++) {
						InterfaceCtrl.SimpleIRegisterRDTListener l = camera
								.getRdtListeners().get(i);
						LogUtils.I(logTag, "[ThreadRDTDestroy]-listener = "
								+ l);
						if (l != null) {
							l.onDestroyRDTResp(camera, result);
						}
					}
				}
			}
			destroyThread = null;
		}
	}

	private class RdtExitThread extends Thread {

		@Override
		public void run() {
			if (camera.getSessionId() >= 0) {
				// The exit targets the session, not a channel, so channelId is reset to -1 and the
				// read, write and destroy paths treat the channel as gone.
				int result = RDTAPIs.RDT_Create_Exit(camera.getSessionId(), 1);
				LogUtils.I(logTag, "[RDT_Create_Exit]-退出RDT");
				channelId = -1;

				LogUtils.I(logTag, "[ThreadRDTCreateExit]-result = " + result);

				synchronized (camera.getRdtListeners()) {
					for (int i = 0; i < camera.getRdtListeners().size(); i++) {
						InterfaceCtrl.SimpleIRegisterRDTListener l = camera
								.getRdtListeners().get(i);
						LogUtils.I(logTag, "[ThreadRDTCreateExit]-listener = "
								+ l);
						if (l != null) {
							l.onCreateExitRDTResp(camera, result);
						}
					}
				}
			}
			exitThread = null;
		}
	}

	/**
	 * 读取下载线程
	 *
	 */
	private class RdtReadThread extends Thread {

		@Override
		public void run() {
			if (channelId >= 0) {
				// The header is 8 bytes: the ASCII magic followed by a little-endian int giving
				// the payload length.
				byte[] headerBuf = new byte[8];

				int headerSize = headerBuf.length;
				int read = RDTAPIs.RDT_Read(channelId, headerBuf, headerSize,
						timeout);

				byte[] magicBuf = new byte[4];
				byte[] fileSizeBuf = new byte[4];

				System.arraycopy(headerBuf, 0, magicBuf, 0, 4);
				System.arraycopy(headerBuf, 4, fileSizeBuf, 0, 4);

				String headStr = new String(magicBuf);
				fileSize = Packet.byteArrayToInt_Little(fileSizeBuf, 0);
				LogUtils.I(logTag, "[ThreadRDTRead]-headStr：" + headStr
						+ ", mFileSize = " + fileSize);

				// A wrong magic or a size of zero or less skips the transfer and goes straight to
				// onDownloadError in the else branch.
				if (headerMagic.equals(headStr) && fileSize > 0) {
					int fileIndex;
					List<FaceInfo> familiarList;
					downloading = true;
					remainingSize = fileSize;
					tempBuffer = new byte[fileSize];
					int sumCount = 0;
					int count = 0;
					try {
						// At the top of each pass, the previous pass's byte count is taken off
						// remainingSize, so each request asks for at most what is still missing,
						// capped at maxChunkSize. For example, 250000 bytes are requested as
						// 102400, 102400 and then 45200.
						while (downloading || sumCount < fileSize) {
							remainingSize -= count;
							count = 0;
							int expectedSize;
							if (remainingSize >= maxChunkSize) {
								expectedSize = maxChunkSize;
							} else {
								expectedSize = remainingSize;
							}
							chunkBuffer = new byte[expectedSize];

							readResult = RDTAPIs.RDT_Read(channelId,
									chunkBuffer, expectedSize, timeout);
							rdtError = readResult;
							LogUtils.I(logTag,
									"[ThreadRDTRead]-download_result："
											+ readResult + ", mRDTChannelID = "
											+ channelId);
							// A positive result is appended at sumCount. Any other result except
							// remote exit is simply retried on the next pass.
							if (readResult > 0) {
								System.arraycopy(chunkBuffer, 0, tempBuffer,
										sumCount, readResult);
								sumCount += readResult;
								count = readResult;

								try {
									Thread.sleep(100);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								LogUtils.I(logTag,
										"[ThreadRDTRead]-downloadProgress"
												+ Double
														.valueOf(sumCount * 1.0
																/ fileSize * 100)
														.intValue());
								synchronized (camera.getRdtListeners()) {
									for (int i = 0; i < camera
											.getRdtListeners().size(); i++) {
										InterfaceCtrl.SimpleIRegisterRDTListener l = camera
												.getRdtListeners().get(i);
										LogUtils.I(logTag,
												"[ThreadRDTRead]-listener = "
														+ l);
										if (l != null) {
											// Percentage is truncated: 102400 of 250000 bytes
											// reports 40.
											l.onDownloadProgress(Double
													.valueOf(sumCount * 1.0
															/ fileSize * 100)
													.intValue());
										}
									}
								}
							} else if (rdtError == RDTAPIs.RDT_ER_REMOTE_EXIT) {
								LogUtils.E(logTag, "ThreadRDTRead 下载出错，退出RDT");
								break;
							}
						}
					} catch (Exception e) {
						// a failed read ends the download; the outcome is reported below
					} finally {

						LogUtils.I(logTag, "sum_count = " + sumCount
								+ ", mFileSize = " + fileSize
								+ ", arrTempBuff = " + tempBuffer);
						// Anything short of the full payload, whether from the remote-exit break
						// or an exception, becomes onDownloadError.
						if (sumCount < fileSize) {
							synchronized (camera.getRdtListeners()) {
								for (int i = 0; i < camera.getRdtListeners()
										.size(); i++) {
									InterfaceCtrl.SimpleIRegisterRDTListener l = camera
											.getRdtListeners().get(i);
									LogUtils.I(logTag,
											"[ThreadRDTRead]-listener = " + l);
									if (l != null) {
										downloading = false;
										l.onDownloadError();
									}
								}
							}
						} else if (tempBuffer != null) {
							fileIndex = 0;
							familiarList = new ArrayList<FaceInfo>();
							// Payload is a run of records, each with a 76-byte header followed by
							// picture bytes: familiar id at offset 0, face id at 4, picture size
							// at 8 (all little-endian ints), then a 64-byte name at 12. The loop
							// runs only while a full header still fits.
							while (fileIndex <= fileSize - 76) {
								int familarID = Packet.byteArrayToInt_Little(
										tempBuffer, fileIndex);
								int faceID = Packet.byteArrayToInt_Little(
										tempBuffer, fileIndex + 4);
								int filePicSize = Packet.byteArrayToInt_Little(
										tempBuffer, fileIndex + 8);
								// Rejects a size that would run past the buffer. For example, with
								// fileSize 200 at index 0, at most 124 picture bytes fit.
								if (filePicSize < 0
										|| filePicSize > fileSize - fileIndex - 76) {
									LogUtils.E(logTag, "filePicSize error！");
									break;
								}

								byte[] facePicNameBytes = new byte[64];
								System.arraycopy(tempBuffer, fileIndex + 12,
										facePicNameBytes, 0, 64);
								// Built from all 64 bytes with the platform charset, so any
								// padding bytes in the field stay in the string.
								String facePicName = new String(
										facePicNameBytes);

								LogUtils.I(logTag, "familarID = " + familarID
										+ ", faceID = " + faceID
										+ ", filePicSize = " + filePicSize
										+ ", facePicName = " + facePicName);

								fileIndex += 76;// 前面12字节和64字节的文件名
								// Index now points just past the picture. The copy below therefore
								// starts filePicSize bytes back: with a 100-byte picture at index
								// 0 it copies bytes 76 to 175 and leaves the index at 176.
								fileIndex += filePicSize;

								if (filePicSize <= 0) {
									LogUtils.E(logTag, "filePicSize error！");
									// A zero-size record has no picture, so it is skipped after
									// its header and never added to the list.
									continue;
								}

								byte[] facePicData = new byte[filePicSize];
								LogUtils.I(logTag, "fileIndex = " + fileIndex
										+ ", filePicSize = " + filePicSize
										+ ", arrTempBuffSize = "
										+ tempBuffer.length);
								System.arraycopy(tempBuffer, fileIndex
										- filePicSize, facePicData, 0,
										filePicSize);
								// Pictures are grouped into one directory per familiar id under
								// savePath and named by face id, so the same ids overwrite an
								// earlier file.
								File file = new File(savePath + File.separator
										+ familarID);
								if (!file.exists()) {
									try {
										file.mkdir();
									} catch (SecurityException e) {
									}
								}
								String picPath = file.getAbsoluteFile()
										+ File.separator + faceID + ".png";
								try (BufferedOutputStream bos = new BufferedOutputStream(
										new FileOutputStream(picPath))) {

									bos.write(facePicData, 0, filePicSize);
									bos.flush();

									LogUtils.I(logTag,
											"[ThreadRDTRead]-savePath："
													+ picPath);
								} catch (Exception e) {
									e.printStackTrace();
								}

								FaceInfo faceinfo = new FaceInfo();
								faceinfo.setFamilarId(familarID);
								faceinfo.setFaceId(faceID);
								faceinfo.setFilePicSize(filePicSize);
								faceinfo.setFacePicName(facePicName);
								faceinfo.setChecked(false);
								familiarList.add(faceinfo);
								LogUtils.I(logTag,
										"[ThreadRDTRead]-familarID = "
												+ familarID + ", faceID = "
												+ faceID + ", filePicSize = "
												+ filePicSize
												+ ", facePicName = "
												+ facePicName);
							}
							synchronized (camera.getRdtListeners()) {
								for (int i = 0; i < camera.getRdtListeners()
										.size(); i++) {
									InterfaceCtrl.SimpleIRegisterRDTListener l = camera
											.getRdtListeners().get(i);
									LogUtils.I(logTag,
											"[ThreadRDTRead]-listener = " + l);
									if (l != null) {
										downloading = false;
										// The list holds one FaceInfo per record whose picture
										// size is greater than zero, even if writing its file
										// failed.
										l.onDownloadSuccess(familiarList);
									}
								}
							}
						}
					}
				} else {
					synchronized (camera.getRdtListeners()) {
						for (int i = 0; i < camera.getRdtListeners().size(); i++) {
							InterfaceCtrl.SimpleIRegisterRDTListener l = camera
									.getRdtListeners().get(i);
							LogUtils.I(logTag, "[ThreadRDTRead]-listener = "
									+ l);
							if (l != null) {
								downloading = false;
								l.onDownloadError();
							}
						}
					}
				}
			}
			readThread = null;
		}
	}

	/**
	 * 写上传线程
	 *
	 */
	private class RdtWriteThread extends Thread {
		byte[] data;

		public RdtWriteThread(byte[] data) {
			this.data = data;
		}

		@Override
		public void run() {
			super.run();
			
			if (channelId >= 0) {
				// The result code is passed to onUploadResp as returned, without being checked
				// here.
				int result = RDTAPIs.RDT_Write(channelId, data, data.length);

				synchronized (camera.getRdtListeners()) {
					for (int i = 0; i < camera.getRdtListeners().size(); i++) {
						InterfaceCtrl.SimpleIRegisterRDTListener l = camera
								.getRdtListeners().get(i);
						LogUtils.I(logTag, "[ThreadRDTWrite]-listener = " + l);
						if (l != null) {
							l.onUploadResp(camera, result);
						}
					}
				}

				LogUtils.I(logTag, "上传结果：" + result);
			}
			writeThread = null;
		}

	}

	private Runnable connectTask = new Runnable() {
		public void run() {
			// Starts the stream on the channel stored by connectRdt. A negative result is logged
			// after listeners have seen it.
			int result = camera.startIpcamStream(connectChannel);

			synchronized (camera.getRdtListeners()) {
				for (int i = 0; i < camera.getRdtListeners().size(); i++) {
					InterfaceCtrl.SimpleIRegisterIpcamListener l = camera
							.getRdtListeners().get(i);
					if (l != null) {
						l.onStartIpcamStreamResp(camera, result);
					}
				}
			}

			if (result < 0) {
				LogUtils.E(logTag,
						"[ThreadOpenIpcamStream]-startIpcamStream error:"
								+ result);
			}
		}
	};

	private Runnable downloadTask = new Runnable() {

		@Override
		public void run() {
			LogUtils.I(logTag, "[Runnable]-customBufferSize = " + requestedSize
					+ "downloadBuffer" + downloadBuffer);
			// downloadData already refuses sizes of zero or less. This check repeats that guard at
			// the moment the task runs.
			if (requestedSize <= 0) {
				LogUtils.E(logTag, "downloadBuffer create error：" + requestedSize);
				return;
			}

			int requestCount = 0;
			int remaingSize = requestedSize;
			spareBuffer = new byte[remaingSize];

			int customMaxChunkSize = 100 * 1024;
			int customTimeOut = 20000;

			LogUtils.I(logTag, "[ThreadDownload]-customBufferSize = "
					+ requestedSize);
			try {
				// Fills spareBuffer in chunks of at most 100 KiB until requestedSize bytes have
				// arrived. Results other than a positive count or remote exit are retried.
				while (remaingSize > 0) {
					LogUtils.I(logTag, "[ThreadDownload]-customReadBuffer = "
							+ spareBuffer + ", mRDTChannelID = " + channelId
							+ ", customTimeOut = " + customTimeOut);
					int expectedSize;
					if (remaingSize >= customMaxChunkSize)
						expectedSize = customMaxChunkSize;
					else
						expectedSize = remaingSize;
					byte[] chunkBuffer = new byte[expectedSize];
					int count = RDTAPIs.RDT_Read(channelId, chunkBuffer,
							expectedSize, customTimeOut);
					if (count > 0) {
						remaingSize -= count;
						System.arraycopy(chunkBuffer, 0, spareBuffer,
								requestCount, count);
						requestCount += count;

						LogUtils.I(logTag, "[ThreadDownload]-readBytes = "
								+ count + ", remaingSize = " + remaingSize);
					} else if (count == RDTAPIs.RDT_ER_REMOTE_EXIT) {
						LogUtils.E(logTag, "ThreadDownload 下载出错，退出RDT");
						break;
					}
				}
			} finally {
				LogUtils.I(logTag, "[Runnable]-finish");
			}
		}
	};

	/**
	 * Gives pool threads the name ConnectThread, which shows only if connectRdt creates the pool
	 * first.
	 */
	public class ConnectThreadFactory implements ThreadFactory {
		@Override
		public Thread newThread(Runnable r) {
			Thread th = new Thread(r);
			th.setName("ConnectThread");
			return th;
		}
	}

	/**
	 * Gives pool threads the name DownloadThread, which shows only if downloadData creates the
	 * pool first.
	 */
	public class DownloadThreadFactory implements ThreadFactory {
		@Override
		public Thread newThread(Runnable r) {
			Thread th = new Thread(r);
			th.setName("DownloadThread");
			return th;
		}
	}
}
