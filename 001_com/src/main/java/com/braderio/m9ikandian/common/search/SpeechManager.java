/*
 * Drives voice control from the phone. It loads a native speech library for the device's CPU, or
 * downloads it as a plugin if it is absent, then runs cloud recognition and turns the recognized
 * text into remote-control packets or search queries. A singleton holds the recognizer, the
 * dialogs and the buffers for the current utterance. init must run before startSession, which
 * shows the dialog for the current mode and starts listening. Recognizer callbacks collect partial
 * results, and on end of speech, a timeout or a manual stop the newest text goes to handleResult.
 * Dialog and HTTP callbacks feed back into the same flow, and release ends the session.
 */
package com.braderio.m9ikandian.common.search;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.b.a.d.c_2;
import com.cantv.remote.assistant.android.R;
import com.iflytek.cloud.GrammarListener;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.braderio.m9ikandian.common.base.AppConfig;
import com.braderio.m9ikandian.common.base.M9iApp;
import com.braderio.m9ikandian.common.command.ConnectionManager;
import com.braderio.m9ikandian.common.packet.payload.KeywordPacket;
import com.braderio.m9ikandian.common.util.AppPrefs;
import com.braderio.m9ikandian.common.util.AssetCopier;
import com.braderio.m9ikandian.common.util.RequestHelper;
import com.braderio.m9ikandian.common.util.ResultParser;
import com.braderio.m9ikandian.common.util.ToastHelper;
import com.braderio.m9ikandian.component.View.dialogs.SpeechDialog;
import com.braderio.m9ikandian.component.View.dialogs.SpeechDialog2;
import com.braderio.m9ikandian.component.View.dialogs.SpeechTipDialog;
import com.braderio.m9ikandian.common.base.GsonUtil;
import com.braderio.m9ikandian.entity.HotWordModel;
import com.braderio.m9ikandian.network.callback.HttpCallback2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音管理类 sdk:讯飞语音SDK
 */
public class SpeechManager implements SpeechDialog.SpeechListener,
		SpeechDialog2.SpeechListener, HttpCallback2 {
	/**
	 * Built lazily by getInstance and set back to null by release, so the next getInstance after a
	 * release builds a fresh manager with a fresh context.
	 */
	private static SpeechManager instance;
	/**
	 * Null until createRecognizer runs, so every method that uses it checks for null first.
	 */
	private SpeechRecognizer recognizer;
	private Toast toast;

	// ui
	private SpeechDialog videoDialog;
	private SpeechDialog2 searchDialog;
	private SpeechTipDialog downloadDialog;
	/**
	 * Filled by onSuccess and handed to the search dialog only when that dialog is built in
	 * showDialog, so words that arrive later show up only in the next dialog.
	 */
	private List<String> hotWords;

	/**
	 * Set by each startSession call and never cleared by release, so handleResult and
	 * onItemSelected can still call it right after release().
	 */
	public ResultListener resultListener;
	public static final String LOG_TAG = "SpeechManager";

	/**
	 * Values passed to postEvent as packet type or key; for example, startSession sends type
	 * ACTION_DESTROY (4) with key ACTION_SHOW (1).
	 */
	public static final int ACTION_SHOW = 0x01;
	public static final int ACTION_END_SPEECH = 0x02;
	public static final int ACTION_NO_MATCH = 0x03;
	public static final int ACTION_DESTROY = 0x04;
	public static final int ACTION_MUTE = 0x05;
	public static final int ACTION_ERROR = 0x06;
	public static final int ACTION_COMMAND = 0x07;

	public static final int TYPE_SEARCH_RESULT = 0x01;
	public static final int TYPE_DIALOG_CANCEL = 0x02;
	public static final int TYPE_ERROR_DIALOG = 0x03;

	/**
	 * Selects which dialog is shown and which branches of handleResult and the recognizer
	 * callbacks apply.
	 */
	public static final int MODE_VIDEO = 0x00;
	public static final int MODE_SEARCH = 0x01;
	public static int DEFAULT_MODE = 1;

	public static boolean isPaused = false;
	public static boolean isDialogDismissed = false;
	public String libDir;

	private String pendingText = null;
	private String lastText = null;

	/**
	 * Set by detectCpuType. CPU_ABI names both the subdirectory that holds libmsc.so and the cpu
	 * value sent to the plugin download; it stays "armeabi" when the reported ABI string is empty.
	 */
	public static int CPU_TYPE = 0;
	public static String CPU_ABI = "armeabi";

	/**
	 * Static, and set to true only by loadLibrary when the library file exists and System.load has
	 * run; startSession uses it to choose between listening at once and downloading the plugin.
	 */
	public static boolean isLibLoaded = false;
	public final static String sdk_name = "xunfei";

	public static final String GRAMMAR_TYPE_BNF = "bnf";
	public static final String GRAMMAR_TYPE_ABNF = "abnf";
	String mContent;
	private String grammarText = null;

	int ret = 0;

	/**
	 * Passed to the recognizer as the engine_type parameter by setRecognizerParams and
	 * buildGrammar.
	 */
	private String engineType = "cloud";

	private int mode = MODE_VIDEO;
	/**
	 * Set by release so that a late onResult after teardown is ignored; onBeginOfSpeech clears it
	 * for the next utterance.
	 */
	public boolean isStopped = false;
	/**
	 * Set when the user stops listening from a dialog, so the next onResult handles the newest
	 * text at once instead of waiting for onEndOfSpeech; that onResult clears it.
	 */
	public boolean isManualStop = false;
	/**
	 * True by default and after release, and false only inside startSession. showDialog and
	 * showDownloadDialog return early while it is true, so init alone never shows any UI.
	 */
	public boolean suppressDialog = true;

	public static final String GRAMMAR_ID_KEY = "grammar_abnf_id";

	/**
	 * Only logs a non-zero init code. Nothing retries, so a failed init surfaces later as
	 * recognizer calls that do not start.
	 */
	private InitListener mInitListener = new InitListener() {

		@Override
		public void onInit(int code) {
			if (code != 0) {
				Log.i(LOG_TAG, "初始化失败,错误码:" + code);
			}

		}
	};

	private Context mContext;
	/**
	 * Saves the grammar ID returned by a successful build. setRecognizerParams reads it into
	 * cloud_grammar, so it takes effect only for recognizers created after the build finishes.
	 */
	private GrammarListener grammarListener = new GrammarListener() {
		@Override
		public void onBuildFinish(String grammarId, SpeechError error) {
			if (error == null) {
				String grammarID = new String(grammarId);
				if (!TextUtils.isEmpty(grammarId)) {
					// 保存语法构建返回的语法ID
					AppPrefs.setGrammarAbnfId(mContext, grammarID);
				}
			}
		}
	};
	private RecognizerListener recognizerListener = new RecognizerListener() {
		@Override
		public void onVolumeChanged(int i, byte[] bytes) {
		}

		@Override
		public void onResult(RecognizerResult recognizerResult, boolean b) {
			// release sets isStopped, which drops results that arrive after the session was torn
			// down.
			if (isStopped) {
				return;
			}
			if (recognizerResult != null) {
				Log.d(LOG_TAG,
						"recognizer result："
								+ recognizerResult.getResultString());
				// 拼接分段返回的识别结果
				accumulateResult(recognizerResult);

				// A manual stop ends listening early, so the collected text is handled here rather
				// than in onEndOfSpeech.
				if (isManualStop) {
					String result = null;
					isManualStop = false;
					if (resultList != null && resultList.size() > 0) {
						// Each entry of resultList is the whole text built so far, so the last
						// entry is the fullest transcript.
						result = resultList.get(resultList.size() - 1);
					}
					if (!TextUtils.isEmpty(result)) {

						Log.d(LOG_TAG, "识别结果:" + result);
						handleResult(result);
					}

				}

			} else {
				Log.d(LOG_TAG, "recognizer result : null");
			}
		}

		@Override
		public void onEndOfSpeech() {
			logInfo("结束说话");
			// Moves the visible dialog to state 2 before the text is handled, so handleResult can
			// then replace it with a command or error state.
			if (mode == MODE_VIDEO) {
				if (videoDialog != null && videoDialog.isShowing()) {
					videoDialog.setState(2, null);
				}

			} else if (mode == MODE_SEARCH) {
				if (searchDialog != null && searchDialog.isShowing()) {
					searchDialog.setState(2, null);
				}

			}
			// Handles the newest accumulated text. If no non-empty text was collected, nothing is
			// handled and the dialog stays in state 2.
			String result = null;
			if (resultList != null && resultList.size() > 0) {
				result = resultList.get(resultList.size() - 1);
			}
			if (!TextUtils.isEmpty(result)) {
				Log.d(LOG_TAG, "识别结果:" + result);
				handleResult(result);

			}

		}

		@Override
		public void onBeginOfSpeech() {
			isManualStop = false;
			isStopped = false;
			logInfo("开始说话");
			// 清空结果列表
			resultMap.clear();
			resultList.clear();
		}

		@Override
		public void onError(SpeechError speechError) {
			logInfo("onError Code：" + speechError.getErrorCode());
			if (mode == MODE_VIDEO) {
				if (videoDialog != null && videoDialog.isShowing()) {
					videoDialog.setState(6, null);
				}
			} else if (mode == MODE_SEARCH) {
				if (searchDialog != null && searchDialog.isShowing()) {
					searchDialog.setState(6, null);
				}

			}
			// Sent in both modes, even when no dialog is showing, so the receiving side is told
			// the dialog was cancelled.
			postEvent(TYPE_DIALOG_CANCEL, 0, "");

		}

		@Override
		public void onEvent(int i, int i1, int i2, Bundle bundle) {
		}

	};

	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * detectCpuType must run first because loadLibrary builds its file path from CPU_ABI. The
	 * utility and the recognizer are created only when the library loaded; otherwise startSession
	 * later takes the download path.
	 */
	public void init(final Context context, int mode) {
		this.mode = mode;
		detectCpuType();
		if (loadLibrary(context)) {
			// Uses mContext from the singleton's constructor rather than the context argument;
			// both calls below need the library loaded first.
			SpeechUtility.createUtility(mContext, "appid="
					+ AppConfig.serviceAppId);
			createRecognizer(context);

		}

	}

	/**
	 * Clears suppressDialog so the dialogs may appear, then either starts listening at once or
	 * downloads the plugin and starts listening once it has loaded.
	 */
	public void startSession(Context context, ResultListener listener) {
		this.resultListener = listener;
		suppressDialog = false;
		if (isLibLoaded) {
			showDialog(context, mode);
			startRecognition();
			if (mode == MODE_VIDEO) {
				// The static flags make the show packet go out once, until other code resets
				// KeywordPacket.keyWordSent.
				if (!KeywordPacket.keyWordSent) {
					KeywordPacket.keyWordSent = true;
					KeywordPacket.keyWordReceived = true;
					postEvent(ACTION_DESTROY, ACTION_SHOW, "");
				}
			} else if (mode == MODE_SEARCH) {

			}

		} else {
			Log.i("plugin", "DownLoading... cuptype=" + CPU_ABI);
			// With an empty ABI there is no plugin to ask for, so nothing is downloaded and no
			// message is shown.
			if (!TextUtils.isEmpty(CPU_ABI)) {
				if (mode == MODE_VIDEO) {
					showDownloadDialog(context);
				} else if (mode == MODE_SEARCH) {
					ToastHelper.getInstance().showShortMessage("语音插件下载中...");
				}
				Log.i("DownloadManager",
						"url:https://www.tvremote.example/jitvui/sdkfile/get.action?sdk_name=xunfei&cpu="
								+ CPU_ABI);
				// The callbacks below run after the download. Only onPluginLoaded continues the
				// session; the other two just close the tip dialog and show a toast.
				PluginDownloader.getInstance(context).download(sdk_name,
						CPU_ABI, new PluginDownloader.PluginListener() {
							@Override
							public void onPluginLoaded() {
								Log.i("plugin", "after download init");
								SpeechUtility
										.createUtility(
												mContext,
												"appid="
														+ AppConfig.serviceAppId);

								// Runs the same setup steps as init, in the same order: utility
								// first, then the recognizer, before the dialog and listening
								// start.
								createRecognizer(mContext);
								if (downloadDialog != null
										&& downloadDialog.isShowing()) {
									downloadDialog.dismiss();
									// Nulled here so that release and later checks do not touch a
									// dismissed dialog.
									downloadDialog = null;
								}

								showDialog(mContext, mode);
								startRecognition();

								if (mode == MODE_VIDEO) {
									if (!KeywordPacket.keyWordSent) {
										KeywordPacket.keyWordSent = true;
										KeywordPacket.keyWordReceived = true;
										postEvent(ACTION_DESTROY, ACTION_SHOW,
												"");
									}
								} else if (mode == MODE_SEARCH) {

								}

							}

							@Override
							public void onPluginMissing() {
								if (downloadDialog != null
										&& downloadDialog.isShowing()) {
									downloadDialog.dismiss();
								}
								ToastHelper.getInstance().showShortMessage(
										"语音插件加载失败");

							}

							@Override
							public void onDownloadFailed() {
								if (downloadDialog != null
										&& downloadDialog.isShowing()) {
									downloadDialog.dismiss();
								}
								ToastHelper.getInstance().showShortMessage(
										"语音插件下载失败，请重试");

							}
						});

			}

		}

	}

	/**
	 * Looks for <filesDir>/<CPU_ABI>/libmsc.so, for example files/armeabi-v7a/libmsc.so. It
	 * returns true and loads the library when the file exists, and returns false without touching
	 * isLibLoaded otherwise.
	 */
	private boolean loadLibrary(Context context) {
		boolean isLibExists = true;
		libDir = mContext.getFilesDir().getPath() + File.separator;
		File soFile = new File(libDir + CPU_ABI + File.separator
				+ "libmsc.so");

		if (soFile.exists()) {
			Log.i("plugin", "check 1");
			System.load(soFile.getAbsolutePath());
			isLibLoaded = true;
		} else {
			Log.i("plugin", "check 2");
			isLibExists = false;
		}

		return isLibExists;

	}

	/**
	 * Needs grammarText set and the recognizer already created. The ID comes back asynchronously
	 * through grammarListener.
	 */
	private void buildGrammar() {
		mContent = new String(grammarText);
		// 设置引擎类型
		recognizer.setParameter("engine_type", engineType);
		// 设置文本编码格式
		recognizer.setParameter("text_encoding", "utf-8");
		ret = recognizer.buildGrammar(GRAMMAR_TYPE_ABNF, mContent,
				grammarListener);
		if (ret != 0) {
		}
	}

	/**
	 * Resets isDialogDismissed even when suppressed. A new dialog object is built on each call, so
	 * the dialog fields always point at the most recent one.
	 */
	private void showDialog(Context context, int type) {
		isDialogDismissed = false;
		if (suppressDialog) {
			return;
		}
		if (type == MODE_VIDEO) {
			videoDialog = new SpeechDialog(context, R.style.myDialog,
					R.layout.dialog_xf_video, type, this);
			videoDialog.show();
		} else if (type == MODE_SEARCH) {
			searchDialog = new SpeechDialog2(context, R.style.myDialog,
					R.layout.dialog_xf_search, type, hotWords, this);
			// Clears the decor padding and sets the width to MATCH_PARENT so the search dialog
			// spans the full screen width, with its height fitted to its content.
			Window dialogWindow = searchDialog.getWindow();
			dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			dialogWindow.setAttributes(lp);
			searchDialog.show();
		}

	}

	private void showDownloadDialog(Context context) {
		if (suppressDialog) {
			return;
		}

		downloadDialog = new SpeechTipDialog(context, R.style.myDialog,
				R.layout.dialog_xf_downloading_tip);
		downloadDialog.show();
	}

	/**
	 * Each caller runs SpeechUtility.createUtility first. Parameters are applied right after
	 * creation, so the grammar ID stored at that moment is the one used.
	 */
	private void createRecognizer(Context context) {
		recognizer = SpeechRecognizer.createRecognizer(context, mInitListener);
		setRecognizerParams();
		engineType = "cloud";
		toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
	}

	private SpeechManager(Context context ) {
		this.mContext = context;
	}

	/**
	 * Only the first context is kept; contexts passed on later calls are ignored until release
	 * clears the instance.
	 */
	public static SpeechManager getInstance(Context context  ) {
		if (instance == null) {
			instance = new SpeechManager(context );
		}
		return instance;
	}

	public void startRecognition() {

		// The static dialog state is set to 1 before listening starts, so a dialog built in
		// showDialog just before this call begins in that state.
		SpeechDialog.currentState = 1;
		if (recognizer != null) {
			ret = recognizer.startListening(recognizerListener);
			if (ret != 0 && ret == 21001) {
			}

		} else {
			Log.i(LOG_TAG, "初始化失败");
		}

	}

	private void logInfo(String info) {
		Log.i(LOG_TAG, info);
	}

	/**
	 * Clears the instance first, so later getInstance calls build a new manager while this object
	 * finishes its teardown. Dialog references are dropped without dismissing them; callers
	 * dismiss before calling release.
	 */
	public void release() {
		logInfo("销毁");
		instance = null;
		videoDialog = null;
		searchDialog = null;
		downloadDialog = null;
		suppressDialog = true;
		isStopped = true;
		isManualStop = false;
		resultMap.clear();
		resultList.clear();
		// Stops, cancels and then destroys the recognizer, which is not nulled, so later calls on
		// this object still reach the destroyed recognizer.
		if (recognizer != null) {
			recognizer.stopListening();
			recognizer.cancel();
			recognizer.destroy();
		}
		// Sends type ACTION_DESTROY with key 0, in contrast with key ACTION_SHOW at session start.
		postEvent(ACTION_DESTROY, 0, "");
	}

	/**
	 * Receives recognized text that is not a command, or a search query, and a hot-word pick from
	 * the search dialog.
	 */
	public interface ResultListener {
		void onTextRecognized(String text);

		void onSearchSelected(String text);
	}

	// 按 sn 将分段返回的结果拼接起来
	private HashMap<String, String> resultMap = new LinkedHashMap<String, String>();
	/**
	 * resultMap is a LinkedHashMap, so joining its values follows the order the sn keys were first
	 * seen; resultList keeps each joined snapshot.
	 */
	private ArrayList<String> resultList = new ArrayList<String>();

	/**
	 * Keys each parsed segment by its sn field, so a repeated sn replaces its earlier text instead
	 * of appending it. Example: sn 1 "我想" then sn 2 "看西游记" add "我想" and then "我想看西游记" to
	 * resultList. If the JSON fails to parse, sn stays null and such segments share the null key.
	 */
	private String accumulateResult(RecognizerResult result) {
		String text = ResultParser.parseIatResult(result.getResultString());
		String sn = null;
		try {
			JSONObject resultJson = new JSONObject(result.getResultString());
			sn = resultJson.optString("sn");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		resultMap.put(sn, text);

		StringBuffer resultBuffer = new StringBuffer();
		for (String key : resultMap.keySet()) {
			resultBuffer.append(resultMap.get(key));
		}

		// Empty snapshots are skipped, so callers that read the last entry never get an empty
		// string from here.
		if (!TextUtils.isEmpty(resultBuffer.toString())) {
			resultList.add(resultBuffer.toString());
		}

		return resultBuffer.toString();

	}

	/**
	 * Command words match only when the cleaned text equals a word exactly; "好的呀" matches nothing
	 * here.
	 */
	private String[] confirmWords = new String[] { "ok", "确定", "OK", "可以",
			"知道了", "下一步", "好的", "好", "同意", "运行", "打开", "好了", "开始播放", "播放" };
	private String[] backWords = new String[] { "返回", "返回上一页", "回到上一页",
			"取消", "取消投屏", "取消播放", "退出", "退出投屏", "退出播放", "关闭", "关闭播放", "关闭投屏",
			"上一页", "返回桌面" };
	private String[] homeWords = new String[] { "主页", "首页", "回到桌面", "回到首页",
			"回到主页" };
	private String[] volumeUpWords = new String[] { "大声", "大声点", "大点声", "大点儿声",
			"大声点儿", "调大声", "调大音量", "调大声音", "调大音量", "放大声", "放大声音", "增加音量",
			"增加声音", "增大声音", "增大音量", "太小声了", "声音不够大" };
	private String[] volumeDownWords = new String[] { "小声", "小声点", "小点声",
			"小点儿声", "调小声", "调小音量", "调小声音", "小声点儿", "关小声音", "关小音量", "放小声",
			"声音太吵了", "放小声音", "声音不够小" };
	private String[] muteWords = new String[] { "静音", "关闭声音", "关掉声音" };
	private String[] standbyWords = new String[] { "关机", "待机", "关闭电视", "关电视" };
	/**
	 * Group 1 of each pattern is the search query; the patterns run only when no command word
	 * matched.
	 */
	public String[] searchPatterns = new String[] { "^我想看(.*)", "(.*)第.*集$",
			"(.*)第.*期$", "^打开(.*)", "^播放(.*)", "^点播(.*)", "^第.*集(.*)",
			"^第.*期(.*)" };

	/**
	 * Strips punctuation, then tries command words (video mode only, and only while the video
	 * dialog is showing), then search patterns. Unmatched text goes to the listener and ends the
	 * session; a command updates the dialog and sends a key packet; a search hands over the query.
	 */
	private void handleResult(String result) {
		if (!TextUtils.isEmpty(result)) {
			// Removes the ASCII and full-width characters in the class, for example "我想看西游记。"
			// becomes "我想看西游记".
			String text = result.replaceAll(
					"[`~!@#$%^&*()+=|{}':;',\\[\\]\\.<>/?~！@#￥%……& amp;*（）——+|{}【】‘；：”“’。，、？|-]", "")
					.trim();
			Log.i(LOG_TAG, "去符号:" + text);
			boolean isActionMatched = false;
			boolean isSearchMatched = false;
			// 1-7: 命令词, 8: 搜索
			int actionType = 0;

			// The loops do not stop after a match, so if the text appeared in several lists the
			// last list checked would decide actionType.
			if (mode == MODE_VIDEO) {
				String word;
				for (int i = 0; i < confirmWords.length; i++) {
					word = confirmWords[i];
					if (text.equals(word)) {
						if (videoDialog != null && videoDialog.isShowing()) {
							isActionMatched = true;
							actionType = 1;
							break;
						}

					}
				}
				for (int i = 0; i < backWords.length; i++) {
					word = backWords[i];
					if (text.equals(word)) {
						if (videoDialog != null && videoDialog.isShowing()) {
							isActionMatched = true;
							actionType = 2;
							break;
						}

					}
				}
				for (int i = 0; i < homeWords.length; i++) {
					word = homeWords[i];
					if (text.equals(word)) {
						if (videoDialog != null && videoDialog.isShowing()) {
							isActionMatched = true;
							actionType = 3;
							break;
						}

					}
				}
				for (int i = 0; i < volumeUpWords.length; i++) {
					word = volumeUpWords[i];
					if (text.equals(word)) {
						if (videoDialog != null && videoDialog.isShowing()) {
							isActionMatched = true;
							actionType = 4;
							break;
						}

					}
				}
				for (int i = 0; i < volumeDownWords.length; i++) {
					word = volumeDownWords[i];
					if (text.equals(word)) {
						if (videoDialog != null && videoDialog.isShowing()) {
							isActionMatched = true;
							actionType = 5;
							break;
						}

					}
				}
				// 静音
				for (int i = 0; i < muteWords.length; i++) {
					word = muteWords[i];
					if (text.equals(word)) {
						if (videoDialog != null && videoDialog.isShowing()) {
							isActionMatched = true;
							actionType = 6;
							break;
						}

					}
				}
				// 待机
				for (int i = 0; i < standbyWords.length; i++) {
					word = standbyWords[i];
					if (text.equals(word)) {
						if (videoDialog != null && videoDialog.isShowing()) {
							isActionMatched = true;
							actionType = 7;
							break;
						}

					}
				}
			}
			String searchContets = null;
			// 搜索匹配，以最后一个匹配的规则为准
			if (!isActionMatched) {
				Pattern pattern;
				Matcher matcher;
				// No break, so the last matching pattern wins. Example: "我想看西游记第三集" matches
				// "^我想看(.*)" and then "(.*)第.*集$", whose greedy group gives "我想看西游记".
				for (int i = 0; i < searchPatterns.length; i++) {
					String searchPattern = searchPatterns[i];
					pattern = Pattern.compile(searchPattern);
					matcher = pattern.matcher(text);
					if (matcher.matches()) {
						isSearchMatched = true;
						actionType = 8;
						searchContets = matcher.group(1);
					}
				}
			}

			// Reached only when the text is non-empty, a listener is set and nothing matched. The
			// dialog is dismissed, a no-match packet carries the text, and release ends the
			// session.
			if (!isActionMatched && !isSearchMatched) {
				logInfo("无匹配结果");
				if (resultListener != null && !TextUtils.isEmpty(text)) {
					if (mode == MODE_VIDEO) {
						if (videoDialog != null && videoDialog.isShowing()) {
							videoDialog.dismiss();
						}

					} else if (mode == MODE_SEARCH) {
						if (searchDialog != null && searchDialog.isShowing()) {
							searchDialog.dismiss();
						}

					}
					postEvent(ACTION_NO_MATCH, 0, text);
					resultListener.onTextRecognized(text);
					release();
				}

			} else {
				// executeAction runs whenever the dialog exists, but the state change and the
				// packet are skipped if the dialog is no longer showing afterwards.
				if (actionType == 1) {
					if (mode == MODE_VIDEO) {

						if (videoDialog != null) {
							videoDialog.executeAction(1);
							if (videoDialog.isShowing()) {
								videoDialog.setState(7, "确定命令");
								// Confirm sends type 0 with key 4; back, home, volume up, volume
								// down and standby use keys 6, 5, 7, 8 and 9.
								postEvent(0, 4, text);
								logInfo("ok键");
							}
						}
					}
				} else if (actionType == 2) {
					if (mode == MODE_VIDEO) {
						if (videoDialog != null) {
							videoDialog.executeAction(2);

							if (videoDialog.isShowing()) {
								videoDialog.setState(7, "返回命令");
								postEvent(0, 6, text);
								logInfo("返回键");

							}
						}

					}

				} else if (actionType == 3) {
					if (mode == MODE_VIDEO) {
						if (videoDialog != null) {
							videoDialog.executeAction(3);
							if (videoDialog.isShowing()) {
								videoDialog.setState(7, "主页命令");
								postEvent(0, 5, text);
								logInfo("home键");
							}
						}
					}

				} else if (actionType == 4) {
					if (mode == MODE_VIDEO) {
						if (videoDialog != null) {
							videoDialog.executeAction(4);
							if (videoDialog.isShowing()) {
								videoDialog.setState(7, "调大声音命令");
								postEvent(0, 7, text);
								logInfo("声音增大键");
							}
						}
					}

				} else if (actionType == 5) {
					if (mode == MODE_VIDEO) {
						if (videoDialog != null) {
							videoDialog.executeAction(5);
							if (videoDialog.isShowing()) {
								videoDialog.setState(7, "调小声音命令");
								postEvent(0, 8, text);
								logInfo("声音减小键");
							}

						}

					}

				} else if (actionType == 6) {
					if (mode == MODE_VIDEO) {
						if (videoDialog != null) {
							videoDialog.executeAction(6);
							if (videoDialog.isShowing()) {
								videoDialog.setState(7, "静音命令");
								// Mute is the one command sent as type 5 (the ACTION_MUTE value)
								// with key 0, instead of type 0 with a key code.
								postEvent(5, 0, text);
								logInfo("静音键");
							}

						}

					}

				} else if (actionType == 7) {
					if (mode == MODE_VIDEO) {
						if (videoDialog != null) {
							videoDialog.executeAction(7);
							if (videoDialog.isShowing()) {
								videoDialog.setState(7, "待机命令");
								postEvent(0, 9, text);
								logInfo("待机按键");
							}

						}

					}

				} else if (actionType == 8) {
					// An empty group skips this branch. For example, the exact text "打开" in search
					// mode matches "^打开(.*)" with an empty query, and nothing happens.
					if (resultListener != null && !TextUtils.isEmpty(searchContets)) {
						logInfo("搜索已匹配");
						if (mode == MODE_VIDEO) {
							if (videoDialog != null && videoDialog.isShowing()) {
								videoDialog.dismiss();
								release();
							}
							// Video mode hands the listener the full cleaned text, while the
							// packet carries only the extracted query. The listener runs even when
							// the dialog was not showing and release did not run.
							resultListener.onTextRecognized(text);
							postEvent(3, 0, searchContets);
						} else if (mode == MODE_SEARCH) {
							if (searchDialog != null
									&& searchDialog.isShowing()) {
								searchDialog.dismiss();
								release();
							}
							resultListener.onTextRecognized(searchContets);
							postEvent(3, 0, searchContets);

						}

					}

				}
			}

		} else {
			// Reached only for empty input; the visible dialog moves to state 6, the same state
			// used for recognizer errors.
			logInfo("数据为空");

			if (mode == MODE_VIDEO) {
				if (videoDialog != null && videoDialog.isShowing()) {
					videoDialog.setState(6, null);
				}
			} else if (mode == MODE_SEARCH) {
				if (searchDialog != null && searchDialog.isShowing()) {
					searchDialog.setState(6, null);
				}

			}

		}
	}

	/**
	 * Wraps the three values in a KeywordPacket, with what as the type, and sends it through the
	 * ConnectionManager singleton.
	 */
	public void postEvent(int what, int key, String keyWord) {
		KeywordPacket packet = new KeywordPacket();
		packet.key = key;
		packet.type = what;
		packet.keyWord = keyWord;
		ConnectionManager.getInstance().sendMessage(packet);

	}

	/**
	 * Asks for JSON results, because accumulateResult reads the sn field from them, and sets the
	 * language and accent.
	 */
	public void setRecognizerParams() {
		if (recognizer != null) {
			recognizer.setParameter("engine_type", engineType);
			// 设置返回结果格式
			recognizer.setParameter("result_type", "json");
			// 设置语言区域
			recognizer.setParameter("language", "zh_cn");
			recognizer.setParameter("accent", "mandarin");
			// 设置语法构建id
			String grammarAbnfId = AppPrefs.getGrammarAbnfId(mContext);
			recognizer.setParameter("cloud_grammar", grammarAbnfId);

			recognizer.setParameter("asr_ptt", "0");

			// Silence limits at the start and at the end of speech, in milliseconds.
			recognizer.setParameter("vad_bos", "5000");
			recognizer.setParameter("vad_eos", "1000");
			// 设置音频保存路径
			recognizer.setParameter("audio_format", "wav");
			// Each session's audio is written to msc/iat.wav on external storage.
			recognizer.setParameter(
					"asr_audio_path",
					Environment.getExternalStorageDirectory()
							+ "/msc/iat.wav");
		}
	}

	/**
	 * Copies libmsc.so from the assets into the app's private jniLibs directory and loads it. The
	 * utility and the recognizer are created whether or not the copy succeeded.
	 */
	private void copyAndLoadLibrary(Context context) {
		File dir = context.getDir("jniLibs", Context.MODE_PRIVATE);
		File libFile = new File(dir.getAbsolutePath() + File.separator
				+ "libmsc.so");
		if (AssetCopier.copyAsset(context, "libmsc.so",
				libFile.getAbsolutePath())) {
			if (libFile.exists()) {
				Log.i(LOG_TAG, "copy 成功");
				System.load(libFile.getAbsolutePath());
			} else {
				Log.i(LOG_TAG, "copy 失败");
			}
		}

		SpeechUtility.createUtility(context, "appid="
				+ AppConfig.serviceAppId);
		createRecognizer(context);
	}

	/**
	 * On Lollipop and later, the first two supported ABIs are joined so detectCpuType checks both;
	 * for example, arm64-v8a plus armeabi-v7a gives "arm64-v8aarmeabi-v7a", which contains "v7a".
	 */
	public static String getCpuAbi() {
		String cpuAbi = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Log.i("SpeechManager", "" + Build.SUPPORTED_ABIS[0]);
			cpuAbi = Build.SUPPORTED_ABIS[0];
			// 部分设备只报告一个 ABI
			if (Build.SUPPORTED_ABIS.length > 1) {
				cpuAbi += Build.SUPPORTED_ABIS[1];
			}

		} else {
			Log.i("SpeechManager", "" + Build.CPU_ABI);
			cpuAbi = Build.CPU_ABI;
		}
		return cpuAbi;
	}

	/**
	 * Checks for "v7a" before "x86", and any other non-empty string falls back to armeabi (type
	 * 1). Empty input leaves both static fields unchanged.
	 */
	private void detectCpuType() {
		String cpu = getCpuAbi();
		if (TextUtils.isEmpty(cpu)) {
			return;
		} else if (cpu.contains("v7a")) {
			CPU_TYPE = 2;
			CPU_ABI = "armeabi-v7a";
		} else if (cpu.contains("x86")) {
			CPU_TYPE = 3;
			CPU_ABI = "x86";
		} else {
			CPU_TYPE = 1;
			CPU_ABI = "armeabi";
		}

	}


	/**
	 * Starts listening again on the existing recognizer without rebuilding the dialog or clearing
	 * the collected results.
	 */
	@Override
	public void onReturn() {
		startRecognition();
	}

	/**
	 * Stops listening and handles the newest text at once. If nothing was collected, the dialog is
	 * left as it is.
	 */
	@Override
	public void onListenTimeout() {
		Log.i(LOG_TAG, "end");
		if (recognizer != null) {
			recognizer.stopListening();
			String result = null;
			if (resultList != null && resultList.size() > 0) {
				result = resultList.get(resultList.size() - 1);
			}
			if (!TextUtils.isEmpty(result)) {
				Log.d(LOG_TAG, "识别结果:" + result);
				handleResult(result);
			}

		}
	}

	/**
	 * Only stops listening; the flag makes the next onResult handle the text. onBeginOfSpeech
	 * clears the flag for the next utterance.
	 */
	@Override
	public void onStartListening() {
		Log.i(LOG_TAG, "manualStop");
		if (recognizer == null) {
			Log.i(LOG_TAG, "mAsr=null");
			return;
		}
		recognizer.stopListening();
		isManualStop = true;
	}

	/**
	 * Cancels recognition without release, so the session and its dialog stay in place.
	 */
	@Override
	public void onUserAction() {
		if(recognizer!=null){
			recognizer.cancel();
		}
	}

	/**
	 * Dismissing the dialog ends the session through release.
	 */
	@Override
	public void onDismissed() {
		release();
	}

	@Override
	public void onNoticeClick() {
		startRecognition();
	}

	/**
	 * Behaves the same as onListenTimeout, with different log tags.
	 */
	@Override
	public void onTimeout() {
		Log.i(LOG_TAG, "s-end");
		if (recognizer != null) {
			recognizer.stopListening();
			String result = null;
			if (resultList != null && resultList.size() > 0) {
				result = resultList.get(resultList.size() - 1);
			}
			if (!TextUtils.isEmpty(result)) {

				Log.d(LOG_TAG, "s-识别结果:" + result);
				handleResult(result);
			}

		}
	}

	/**
	 * Behaves the same as onStartListening: the stop is completed by the next onResult.
	 */
	@Override
	public void onListenStart() {
		Log.i(LOG_TAG, "s-manualStop");
		if (recognizer == null) {
			Log.i(LOG_TAG, "mAsr=null");
			return;
		}
		recognizer.stopListening();
		isManualStop = true;

	}

	/**
	 * Like onUserAction, it cancels recognition but keeps the session.
	 */
	@Override
	public void onTabItemClick() {
		if(recognizer!=null){
			recognizer.cancel();
		}
		
	}

	@Override
	public void onDismiss() {
		release();

	}

	/**
	 * Ignores empty picks. release runs before the listener is called, and this works because
	 * release does not clear resultListener.
	 */
	@Override
	public void onItemSelected(String search) {
		if (TextUtils.isEmpty(search)) {
			return;
		}

		if (searchDialog != null && searchDialog.isShowing()) {
			searchDialog.dismiss();
		}
		release();
		if (resultListener != null)
			resultListener.onSearchSelected(search);

	}

	/**
	 * Uses the request address's hashCode as the request ID, which onSuccess compares to route the
	 * response.
	 */
	public void requestHotWords() {

		String url = "https://www.tvremote.example/jitvui/action/VoicePromptWordAction/selectAllHotWord.action";
		RequestHelper.getWithParams(M9iApp.getInstance()
				.getLiteHttp(), url, (com.b.a.j.b.e) null, url.hashCode(), this);

	}

	/**
	 * Responses whose ID is not that hash are ignored. The parsed list replaces hotWords and takes
	 * effect the next time the search dialog is built.
	 */
	@Override
	public void onSuccess(int requestId, String response) {
		Log.i("hot_words", response);
		if (requestId == "https://www.tvremote.example/jitvui/action/VoicePromptWordAction/selectAllHotWord.action"
				.hashCode()) {

			HotWordModel hotWordModel = GsonUtil.fromJson(response,
					HotWordModel.class);
			hotWords = hotWordModel.getHotWord();

		}
	}

	@Override
	public void onFailure(int requestId, c_2 error, int errorCode) {

	}

}
