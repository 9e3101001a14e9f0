/*
 * Fetches the app's event notice from the server and mirrors a successful reply into the
 * shared-preferences entry event_info as Gson JSON. eventInfo clears the entry first, posts
 * do=getEventInfo with the app id, and in onNext either stores the whole response or removes the
 * entry again. A reader therefore sees no entry while a request is pending or after an error. The
 * nested Data, Event and Game classes map the reply's eventInfo and game objects.
 */
package com.eltator.gamesdk.net.model;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.eltator.gamesdk.net.http.CallBackAdapter;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.image.ImageLoader;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.utils.SPUtils;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * Usage : 活动公告
 */
public class EventInfo extends BaseData {
	public static void eventInfo(final Context context) {
		SPUtils.remove(context, "event_info");
		TwHttpUtils.getInstance()
				.postBASE_URL()
				.addDo("getEventInfo")
				.addParams("appid", TwBaseInfo.gAppId)
				.build()
				.execute(new CallBackAdapter<EventInfo>(EventInfo.class) {
					@Override
					protected void onError(int code, String message) {
						super.onError(code, message);
						Log.i(getClass().getSimpleName(), code + message);
					}

					@Override
					protected void onNext(EventInfo eventInfo) {
						// Only ret 1 counts as success; a null reply or any other code leaves the
						// entry removed.
						if (eventInfo != null && eventInfo.getRet() == 1) {
							if (SPUtils.contains(context, "event_info")) {
								SPUtils.remove(context, "event_info");
							}
							// The icon is loaded only when the event object exists and its status
							// is true; the reply is cached either way.
							if (eventInfo.getData() != null && eventInfo.getData().getEvent() != null
									&& eventInfo.getData().getEvent().isStatus()) {
								// 显示icon
								ImageView iv = new ImageView(context);
								// This method builds the 64-by-64 view and does not add it to any
								// layout.
								ViewGroup.LayoutParams params 
								= new ViewGroup.LayoutParams(64, 64);
								iv.setLayoutParams(params);
								ImageLoader
										.getInstance(3, ImageLoader.Type.LIFO)
										.loadImage(
												eventInfo.getData().getEvent()
														.getIcon(), iv, true);
							}
							SPUtils.put(context, "event_info",
									eventInfo.toString());
						} else {
							SPUtils.remove(context, "event_info");
						}
					}
				});
	}

	private Data data;

	public Data getData() {
		return data;
	}

	@Override
	public String toString() {
		// Serializes the whole object, data included, and this text is what gets stored under
		// event_info.
		return new Gson().toJson(this);
	}

	public class Data {
		@SerializedName("eventInfo")
		private Event event;
		private Game game;

		public Event getEvent() {
			return event;
		}

		public Game getGame() {
			return game;
		}
	}

	public class Game {
		@SerializedName("download_url")
		private String downloadUrl;
		@SerializedName("game_url")
		private String gameUrl;

		public String getDownloadUrl() {
			return downloadUrl;
		}

		public String getGameUrl() {
			return gameUrl;
		}
	}

	public class Event {
		private String address;
		private String icon;
		private boolean status;

		public String getAddress() {
			return address;
		}

		public String getIcon() {
			return icon;
		}

		public boolean isStatus() {
			return status;
		}

		@Override
		public String toString() {
			return "Event{" + "status=" + status + ", icon='" + icon + '\''
					+ ", address='" + address + '\'' + '}';
		}
	}
}
