/*
 * Downloads an attachment over HTTPS into the app's download folder, shows progress in a panel,
 * and opens the local file with a viewer chosen from its extension. Callers construct it with the
 * progress widgets and the application (for the save folder), then call setFileUrl,
 * setSaveFileName and openAnnex in that order. If the file is already on disk it is opened at
 * once; otherwise a background thread streams it to disk and posts DOWN_UPDATE, DOWN_OVER or
 * DOWN_EXCEPTION to a handler that updates the UI. The cancel button and the thread share
 * cancelFlag, and both delete the partial file on cancel.
 */
package com.quarobex.attachment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.artifex.mupdf.MuPDFActivity;
import com.quarobex.activity.messsage.ImageActivity;
import com.quarobex.activity.messsage.OpenTifActivity;
import com.quarobex.application.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * 附件下载
 */
public class DownAttachment {
	private Context context;
	private ProgressBar progressBar;
	/**
	 * Written by the cancel button and read by the download thread after each chunk.
	 */
	private boolean cancelFlag = false;
	private Button cancelButton;
	private LinearLayout loadPanel;
	private String fileUrl = ""; // 附件下载路径
	private String savePath = ""; // 附件保存到本地的文件夹路径
	private String saveFileName = ""; // 附件保存到本地的全路径
	/**
	 * Set on the download thread and read by the handler when DOWN_UPDATE arrives. It holds the
	 * bytes read so far as a percentage of the content length.
	 */
	private int progressValue;
	private final int DOWN_UPDATE = 1;
	private final int DOWN_OVER = 2;
	private final int DOWN_CANCEL = 3;
	private final int DOWN_EXCEPTION = 4;
	/**
	 * Created with the default constructor, so messages run on the looper of the thread that
	 * constructs this object; this keeps widget changes off the download thread.
	 */
	private Handler mHandlerUpdate = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				progressBar.setProgress(progressValue);
				break;
			case DOWN_OVER:
				Log.d("信息", "附件下载完毕");
				loadPanel.setVisibility(View.GONE);
				openFile();
				break;
			case DOWN_EXCEPTION:
				Log.e("异常", "附件下载异常");
				loadPanel.setVisibility(View.GONE);
				Toast.makeText(context, "附件下载失败！", Toast.LENGTH_SHORT).show();
				// Removes the partial file so that a later openAnnex won't treat it as complete.
				clearFile();
				break;
			default:
				break;
			}
		}
	};

	public DownAttachment(Context context, ProgressBar progressBar,
			Button cancelBtn, LinearLayout proarea, MyApplication myApp) {
		this.context = context;
		this.progressBar = progressBar;
		this.cancelButton = cancelBtn;
		this.loadPanel = proarea;
		// savePath is read only once, here, so the application's download path must be set before
		// construction.
		this.savePath = myApp.getDownloadPath();
		progressBar.setProgress(0);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelFlag = true; // 取消下载请求
				clearFile();
				loadPanel.setVisibility(View.GONE); // 隐藏加载进度栏
			}
		});
	}

	/**
	 * 设置附件下载路径
	 * 
	 * @param fileUrl
	 */
	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	/**
	 * 设置附件保存的文件名称
	 * 
	 * @param fileName
	 */
	public void setSaveFileName(String fileName) {
		// Concatenated without a separator, so savePath must end with "/" or fileName must start
		// with one.
		saveFileName = savePath + fileName;
		Log.d("附件保存到本地的全路径", saveFileName);
	}

	/**
	 * 加载附件（打开附件/下载附件）
	 */
	public void openAnnex() {
		File file = new File(saveFileName);
		// Any existing file, even one left from an earlier download, counts as complete and is
		// opened without showing the panel.
		if (file.exists()) {
			Log.d("信息", "附件存在");
			mHandlerUpdate.sendEmptyMessage(DOWN_OVER);
		} else {
			Log.d("信息", "附件开始下载");
			loadPanel.setVisibility(View.VISIBLE); // 显示加载进度栏
			downloadAnnex();
		}
	}

	/**
	 * 下载附件
	 */

	private void downloadAnnex() {
		// Reset here so that a cancel from an earlier download doesn't stop this one at once.
		cancelFlag = false; // 新的下载请求，此前的取消不再有效
		new Thread() {
			public void run() {
				FileOutputStream fileOutputStream = null;
				InputStream inputStream = null;
				try {
					// 获取文件名称
					String fileName = getFileName(fileUrl);
					// Overwrites the name given to setSaveFileName with one taken from the URL, so
					// the file opened afterwards follows the URL.
					saveFileName = savePath + fileName;
					// The URL is percent-encoded first, and the cast to HttpsURLConnection
					// requires an https URL.
					URL url = new URL(toUrlcode(fileUrl));
					HttpsURLConnection httpConnection = (HttpsURLConnection) url
							.openConnection();
					httpConnection.connect();
					int tontalBytes = httpConnection.getContentLength(); // 获取文件总长度
					inputStream = httpConnection.getInputStream(); // 获取输入流
					File savePathFile = new File(savePath);
					if (!savePathFile.exists()) { // 判断保存路径是否存在
						Log.d("保存路径不存在", "创建保存路径文件夹");
						savePathFile.mkdirs();
					}
					File saveFile = new File(saveFileName);
					fileOutputStream = new FileOutputStream(saveFile); // 创建一个的fileoutputstream
					byte[] buffer = new byte[1024];
					int totalByte = 0;
					do { // 一次一次循环读输入流，直到读完或取消下载请求
						// For example, with a 2048-byte content length, progress is 50 after a
						// first 1024-byte read. At end of stream, read returns -1, which is added
						// to the total before the check, and then DOWN_OVER is posted.
						int readCount = inputStream.read(buffer);
						totalByte += readCount;
						progressValue = (int) (((float) totalByte / tontalBytes) * 100);
						mHandlerUpdate.sendEmptyMessage(DOWN_UPDATE);
						if (readCount <= 0) {
							mHandlerUpdate.sendEmptyMessage(DOWN_OVER);
							break;
						}
						fileOutputStream.write(buffer, 0, readCount);
					} while (!cancelFlag);
				} catch (MalformedURLException e) {
					e.printStackTrace();
					mHandlerUpdate.sendEmptyMessage(DOWN_EXCEPTION);
				} catch (IOException e) {
					e.printStackTrace();
					mHandlerUpdate.sendEmptyMessage(DOWN_EXCEPTION);
				} finally {
					if (fileOutputStream != null) {
						try {
							fileOutputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// Deletes the file again on cancel, which covers a chunk written after the
					// button had already deleted it.
					if (cancelFlag) {
						clearFile();
					}
				}
			}
		}.start();
	}

	/**
	 * 获取文件名称
	 * 
	 * @param fileUrl
	 * @return
	 */
	protected String getFileName(String fileUrl) {
		String fileName = fileUrl.substring(fileUrl.lastIndexOf("/"),
				fileUrl.length());
		return fileName;
	}

	/**
	 * 打开附件
	 */
	private void openFile() {
		File file = new File(saveFileName);
		if (!file.exists()) {
			return;
		}
		// PDF is tested before image and then tif, so the first matching substring of the MIME
		// type picks the viewer.
		String type = getMIMEType(file.toString());
		if (type.contains("pdf")) {
			Uri uri = Uri.parse("file://" + file.toString());
			Intent intent = new Intent(context,MuPDFActivity.class);
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(uri);
			context.startActivity(intent);
		} else if (type.contains("image")) {
			Intent intent = new Intent(context, ImageActivity.class);
			// The image viewer receives the remote URL, not the local file.
			intent.putExtra("url", fileUrl);
			context.startActivity(intent);
		} else if (type.contains("tif")) {
			Intent imageIntent = new Intent(context, OpenTifActivity.class);
			Uri data = Uri.fromFile(file);
			imageIntent.setData(data);
			context.startActivity(imageIntent);
		} else {
			Intent intent = new Intent();
			// NEW_TASK lets the activity start from a context that is not an activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);
			File f = new File(saveFileName);
			intent.setDataAndType(Uri.fromFile(f), type);
			context.startActivity(intent);
		}
	}

	/**
	 * 根据文件路径打开文件
	 */
	public void openorderfile(Context ctx, String filepath) {
		// Uses the same extension-to-MIME table as openFile but always hands the file to a system
		// viewer.
		String type = getMIMEType(filepath);
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		File f = new File(filepath);
		intent.setDataAndType(Uri.fromFile(f), type);
		context.startActivity(intent);
	}

	/**
	 * 清除文件
	 */
	private void clearFile() {
		File file = new File(saveFileName);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * 根据文件后缀名获得对应的MIME类型
	 * 
	 * @param file
	 */
	private static String getMIMEType(String file) {
		String type;
		// 获取文件的后缀名（没有"."时取整个路径，对应 */*）
		String end = file.substring(Math.max(file.lastIndexOf("."), 0), file.length());

		if (end.equals(".m4a") || end.equals(".mp3") || end.equals(".mid")
				|| end.equals(".xmf") || end.equals(".ogg")
				|| end.equals(".wav")) {
			type = "audio/*";
		} else if (end.equals(".3gp") || end.equals(".mp4") || end.equals(".avi")) {
			type = "video/*";
		} else if (end.equalsIgnoreCase(".jpg") || end.equals(".gif")
				|| end.equals(".png") || end.equals(".jpeg")
				|| end.equals(".bmp")) {
			type = "image/*";
		} else if (end.equals(".tif")) {
			// This value is a tag that openFile matches in order to send .tif files to
			// OpenTifActivity.
			type = "tif/*";
		} else if (end.equals(".txt")) {
			type = "text/plain";
		} else if (end.equals(".htm") || end.equals(".html")) {
			type = "text/html";
		} else if (end.equals(".pdf")) {
			type = "application/pdf";
		} else if (end.equals(".ppt")) {
			type = "application/vnd.ms-powerpoint";
		} else if (end.equals(".chm")) {
			type = "application/x-chm";
		} else if (end.equals(".doc") || end.equals(".docx")) {
			type = "application/msword";
		} else if (end.equals(".xls") || end.equals(".xlsx")) {
			type = "application/vnd.ms-excel";
		} else if (end.equals(".apk")) {
			type = "application/vnd.android.package-archive";
		} else {
			type = "*/*";
		}
		return type;
	}

	/**
	 * 使用系统默认证书校验（HTTPS客户端）
	 */
	public class TrustAllManager implements X509TrustManager {
		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType)
				throws CertificateException {
			platformManager().checkClientTrusted(chain, authType);
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType)
				throws CertificateException {
			platformManager().checkServerTrusted(chain, authType);
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			try {
				return platformManager().getAcceptedIssuers();
			} catch (CertificateException e) {
				return new X509Certificate[0];
			}
		}

		private X509TrustManager platformManager() throws CertificateException {
			try {
				TrustManagerFactory tmf = TrustManagerFactory
						.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				// A null KeyStore makes the factory use the system default trust store.
				tmf.init((KeyStore) null);
				for (TrustManager tm : tmf.getTrustManagers()) {
					if (tm instanceof X509TrustManager) {
						return (X509TrustManager) tm;
					}
				}
			} catch (GeneralSecurityException e) {
				throw new CertificateException(e);
			}
			// Reached only when the factory returns no X509TrustManager.
			throw new CertificateException("No X509TrustManager available");
		}
	}

	/**
	 * 功能: 将URL的地址进行URLencode，保留URL中的分隔符
	 */

	public static String toUrlcode(String url) {
		try {
			url = URLEncoder.encode(url, "utf-8").replaceAll("\\+", "%20")
					.replace("%3A", ":").replace("%2F", "/").replace("%3F", "?")
					.replace("%3D", "=").replace("%26", "&").replace("%23", "#")
					.replace("%21", "!").replace("%40", "@").replace("%28", "(")
					.replace("%24", "$").replace("%29", ")").replace("%3B", ";")
					.replace("%25", "%");
		} catch (UnsupportedEncodingException e) {
			// On failure the input URL is returned unchanged.
			e.printStackTrace();
		}
		return url;
	}

}
