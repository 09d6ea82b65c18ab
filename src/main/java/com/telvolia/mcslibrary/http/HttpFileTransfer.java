/*
 * Downloads attachments over HTTP on a shared pool of three threads and reports progress and
 * outcome through a callback. downLoadFile queues a task that streams the response body into a
 * file under the target directory. The task posts progress and completion messages to a Handler,
 * which calls the MODCallback on the thread that built the instance. cancelDownFile sets two
 * volatile fields that the running loop polls between reads. Each task owns one ResultObject that
 * carries the callback, result code, path and progress value.
 */
package com.telvolia.mcslibrary.http;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.telvolia.mcslibrary.entity.Attachment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpFileTransfer {
	/**
	 * 下载文件完成任务处理标志
	 */
	private static final int MESSAGEWHAT_DOWNLOAD = 0x01;
	/**
	 * 下载进度处理标志
	 */
	private static final int MESSAGEWHAT_DOWNLOAD_DOWNLOADING = 0x02;
	/**
	 * http下载请求线程池
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(3);

	private static HttpFileTransfer instance;

	private Handler UIHandler;
	private volatile boolean isCancel = false;
	private volatile Attachment cancelAtt;
	@SuppressLint("HandlerLeak")
	public HttpFileTransfer() {
		if (UIHandler == null) {
			// A no-argument Handler binds to the Looper of the constructing thread. The
			// constructor, and so the first getInstatince call, must run on a thread with a
			// prepared Looper, or it throws; callbacks then run on that thread.
			UIHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					ResultObject resultObject = (ResultObject) msg.obj;
					switch (msg.what) {
					case MESSAGEWHAT_DOWNLOAD:
						/**
						 * 将下载的文件以及状态传递给上一级
						 */
						resultObject.callback.execute(resultObject.errcode,
								resultObject.pathName);
						break;
					case MESSAGEWHAT_DOWNLOAD_DOWNLOADING:
						/**
						 * 将下载的文件的进度传递给上一级
						 */
						resultObject.callback.onDownloadSize(resultObject.size);
						break;
					default:
						break;
					}
					super.handleMessage(msg);
				}
			};
		}
	}

	/**
	 * 获取共享的HttpFileTransfer实例
	 * 
	 */
	public static HttpFileTransfer getInstatince() {
		if (null == instance) {
			instance = new HttpFileTransfer();
		}
		return instance;
	}

	/**
	 * 文件下载函数
	 * 
	 * @param dir
	 *            要保存的文件路径
	 * @param att
	 *            可以读取到附件的相关信息
	 * @param callback
	 *            回调是用于返回文件下载的结果信息
	 */
	public void downLoadFile(final String dir, final Attachment att,
			final MODCallback callback) {

		/**
		 * 在线程池中执行下载
		 */

		executorService.submit(new Runnable() {
			@Override
			public void run() {

				/**
				 * 构造出结果信息
				 */
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(att.getAttUri());
				ResultObject resultObject = new ResultObject();
				resultObject.callback = callback;
				try {

					/**
					 * 在客户端通过httpclient发送http请求并等待服务器的响应
					 */
					HttpResponse response = client.execute(get);

					if (HttpStatus.SC_OK == response.getStatusLine()
							.getStatusCode()) {
						HttpEntity entity = response.getEntity();

						/**
						 * 附件信息获取
						 */
						String filename = att.getAttName() + "."
								+ att.getExtName();
						File filepath = new File(dir);
						if (!filepath.exists())
							filepath.mkdirs();

						// If the content length is unknown, use the
						// Attachment field FileSize (in KB) instead.
						long length = entity.getContentLength();
						// Zero or negative means the server sent no length. If FileSize is also 0,
						// the length stays 0 and no progress messages are sent.
						if (length <= 0)
							length = att.getFileSize() * 1024;
						/**
						 * 获取响应内容的输入流
						 */
						InputStream is = entity.getContent();
						FileOutputStream fileOutputStream = null;
						if (is != null) {
							File file = new File(dir, filename);
							// Compares canonical paths, so an AttName or ExtName holding
							// separators or .. cannot write outside dir; such a name ends the
							// download with FAILED through the catch block.
							if (!isInsideDir(filepath, file)) {
								is.close();
								throw new IOException("invalid attachment name: " + filename);
							}
							fileOutputStream = new FileOutputStream(file, false);
							byte[] buf = new byte[1024];
							int ch = -1;
							long count = 0;
							int updateCount = 0;
							/**
							 *读取文件各部分写入流
							 */
							while ((ch = is.read(buf)) != -1) {
								// cancel downloading file.
								if (isCancel && att == cancelAtt) {
									isCancel = false;
									try {
										is.close();
										fileOutputStream.close();
										get.abort();
										file.delete();
									} catch (Exception e) {
										fileOutputStream.close();
									} finally {
										resultObject.errcode = DONERESULT.ERRORCODE.CANCEL;
										Message toUI = UIHandler
												.obtainMessage();
										toUI.what = MESSAGEWHAT_DOWNLOAD;
										toUI.obj = resultObject;
										UIHandler.sendMessage(toUI);
									}
									return;
								}
								fileOutputStream.write(buf, 0, ch);
								count += ch;
								// Progress rises by 2 at most once per read. The first read always
								// reports 2, and later reads add 2 while count*100/length minus 2
								// is at least the last value. For a 10240-byte body read in
								// 1024-byte chunks, the reads report 2, 4, 6 and so on.
								if (length > 0
										&& (updateCount == 0 || (count * 100)
												/ length - 2 >= updateCount)) {
									updateCount = updateCount + 2;
									resultObject.size = updateCount;
									Message toUI = UIHandler.obtainMessage();
									toUI.obj = resultObject;
									toUI.what = MESSAGEWHAT_DOWNLOAD_DOWNLOADING;
									UIHandler.sendMessage(toUI);
								}
							}
							fileOutputStream.flush();
							if (fileOutputStream != null) {
								fileOutputStream.close();
								fileOutputStream = null;
								resultObject.errcode = DONERESULT.ERRORCODE.SUCCESS;
								resultObject.pathName = file.getPath();
								/**
								 * 发送一个消息并将结果信息传递到上一级
								 */
								Message toUI = UIHandler.obtainMessage();
								toUI.obj = resultObject;
								toUI.what = MESSAGEWHAT_DOWNLOAD;
								UIHandler.sendMessage(toUI);
							}
						} else {
							Message toUI = UIHandler.obtainMessage();
							resultObject.errcode = DONERESULT.ERRORCODE.FAILED;
							toUI.obj = resultObject;
							toUI.what = MESSAGEWHAT_DOWNLOAD;
							UIHandler.sendMessage(toUI);
							return;
						}
					} else {
						// A non-200 status becomes an exception, so the catch block reports FAILED
						// like any other error.
						throw new IOException("HTTP status " + response.getStatusLine().getStatusCode());
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message toUI = UIHandler.obtainMessage();
					resultObject.errcode = DONERESULT.ERRORCODE.FAILED;
					toUI.obj = resultObject;
					toUI.what = MESSAGEWHAT_DOWNLOAD;
					UIHandler.sendMessage(toUI);

				} finally {
					// Aborting the request releases the connection on every outcome, including a
					// normal finish.
					if (get != null){get.abort();}
				}
			}
		});

	}

	private static boolean isInsideDir(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		// The trailing separator stops a sibling such as /base2/file from matching the base /base.
		return file.getCanonicalPath().startsWith(basePath);
	}

	/**
	 * 该类用于返回下载结果
	 */
	public class ResultObject {
		MODCallback callback;
		DONERESULT.ERRORCODE errcode;// 下载成功则errorcode为DONERESULT.SUCCESS
		String pathName;
		int size;
	}
	
	/**
	 * 取消正在下载的文件.
	 * @param att 取消下载的附件引用
	 */
	public void cancelDownFile(Attachment att){
		// Only one cancel target exists; a second call replaces it before the loop sees it.
		cancelAtt = att;
		isCancel = true;
	}

	/**
	 * 回调方法
	 */
	public interface MODCallback {
		/**
		 * pathName is the saved file path on SUCCESS and null on FAILED or CANCEL.
		 */
		void execute(DONERESULT.ERRORCODE errcode, Object pathName);
		void onDownloadSize(int size);
	}

}
