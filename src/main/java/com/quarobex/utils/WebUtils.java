/*
 * Runs one JSON POST on a background thread and hands the UTF-8 response body to a
 * DataFinishListener on the UI thread. The JSON body and URL come from the constructor, and the
 * execute parameters are ignored. The three-argument constructor also shows an overlay progress
 * dialog in onPreExecute and dismisses it in onPostExecute whether or not a body arrived.
 * setFinishListener should be called before the task finishes, since onPostExecute passes a
 * non-null result to that listener.
 */
package com.quarobex.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.quarobex.config.Contacts;
import com.quarobex.view.OverlayProgressFragment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class WebUtils extends AsyncTask<String, Integer, String> {
	private String Json;
	private String Url;
	private OverlayProgressFragment mDialog;
	private boolean showProgress = false;

	public WebUtils(String json, String url) {
		this.showProgress = false;
		this.Json = json;
		this.Url = url;
	}

	Context context;

	public WebUtils(String json, String url, Context context) {
		this.showProgress = true;
		this.Json = json;
		this.Url = url;
		this.context = context;
		this.mDialog = new OverlayProgressFragment(context);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (showProgress) {
			mDialog.show();
		}
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		HttpEntity entity;
		InputStream is = null;
		ByteArrayOutputStream bos = null;
		try {
			// 启动client，连接服务器
			HttpClient client = HttpManager.getNewHttpClient();
			StringEntity requestEntity = new StringEntity(Json, "UTF-8");
			requestEntity.setContentType("text/json");
			HttpPost post = new HttpPost(Url);
			// Both timeouts are set to 120000 ms, two minutes, on this client.
			client.getParams().setParameter(
					"http.connection.timeout", 120000);
			client.getParams().setParameter(
					"http.socket.timeout", 120000);
			// Reusing the shared Contacts.cookieStore sends the session cookies kept there, when
			// one has been stored.
			if (Contacts.cookieStore != null) {
				((DefaultHttpClient) client).setCookieStore(Contacts.cookieStore);
			}
			post.setEntity(requestEntity);
			HttpResponse response = client.execute(post);
			Log.e("response.getStatusLine().getStatusCode() ",
					response.getStatusLine().getStatusCode() + "");
			// Only status 200 produces a result; any other status or a thrown exception leaves
			// result null.
			if (response.getStatusLine().getStatusCode() == 200) {
				// 获得响应信息
				entity = response.getEntity();
				bos = new ByteArrayOutputStream();
				is = entity.getContent();

				// Copies the body in 1024-byte chunks, then decodes it as UTF-8 once, so
				// multi-byte characters split across chunks stay intact.
				byte[] array = new byte[1024];
				int len = 0;
				while ((len = is.read(array)) != -1) {
					bos.write(array, 0, len);
				}
				result = new String(bos.toByteArray(), "UTF-8");
				System.out.println("==responseData===" + result);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * 回调到Activity的数据完成接口
	 */
	public interface DataFinishListener {
		public void dataFinishSuccessfully(String jsonData) throws Exception;
	}

	DataFinishListener dataFinishListener;

	public void setFinishListener(DataFinishListener dataFinishListener) {
		this.dataFinishListener = dataFinishListener;
	}

	@Override
	public void onPostExecute(String result) {
		super.onPostExecute(result);
		if(result!=null){
			try {
				// The dialog is dismissed before the listener runs, so it closes even when the
				// listener throws; that exception is only printed.
				if (showProgress) {
					mDialog.dismiss();
				}
				dataFinishListener.dataFinishSuccessfully(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (showProgress) {
			// 请求失败时也关闭加载框
			mDialog.dismiss();
		}
		
	}
}
