/*
 * Fetches the RTPP and STUN address lists for this client, stores them in UserData, and fills the
 * shared UGoAPIParam RTP server config with a JSON array of {delay, lost, ip} entries, one per
 * RTPP address. getRtppAndStunList saves the lists and calls initRtpp, which writes placeholder
 * entries. pingRtpp later replaces them with values measured by UDP probes on a background thread.
 * startRtppPing and stopRtppPing schedule and cancel a repeating alarm broadcast to RtppReceiver,
 * and need a live ConnectionControllerService instance.
 */
package com.elridor.yzx.login;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.gl.softphone.RtppSrvConfig;
import com.gl.softphone.UGoAPIParam;
import com.elridor.yzx.http.net.InterfaceUrl;
import com.elridor.yzx.preference.UserData;
import com.elridor.yzx.service.ConnectionControllerService;
import com.elridor.yzx.service.RtppReceiver;
import com.elridor.yzx.tools.CustomLog;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * RTPP PING。
 */
public class ServiceConfigTools {
	
	/**
	 * True only after startRtppPing has set the alarm, so stopRtppPing does nothing if no alarm
	 * was set.
	 */
	private static boolean bOpen = false;
	
	/**
	 * Five minutes in milliseconds (300000), the alarm repeat interval.
	 */
	private static final int PING_TIME = 5 * 60 * 1000;

	public static void getRtppAndStunList() {
	    String url = InterfaceUrl.RTPP_URL_ADDRESS + "clientnum=" + UserData.getClientId();
		try {
			JSONObject jsonObject = HttpTools.doGetMethod(url);
			if (null != jsonObject) {
				CustomLog.i("getRtppAndStunAddress = " + jsonObject);
				
				// RTPP 接入地址
				if (jsonObject.has("rtpp")) {
					UserData.saveRtppAddressList(jsonObject.getJSONArray("rtpp").toString());
					// Called right after saving, so the config matches the new list at once, with
					// placeholder values until a ping runs.
					initRtpp();
				}
				

				//STUN 接入地址
				if (jsonObject.has("stun")) {
					// The STUN list is only stored and is not written into the RTP config here.
					UserData.saveStunAddressList(jsonObject.getJSONArray("stun").toString());

				}

			} else {
				CustomLog.e("getRtppAndStunAddress fail");
			}
		} catch (Exception e) {
			e.printStackTrace();
			CustomLog.e("getRtppAndStunAddress fail");
		}
	}

	/**
	 * UDP PING。
	 */
	@SuppressLint("UseSparseArrays") 
	public static void pingRtpp() {
		// Runs off the caller's thread because each server gets ten blocking probes of up to 3
		// seconds each.
		new Thread(new Runnable() {
			@Override
			public void run() {
				CustomLog.i("RTPP PING ...");
				JSONArray jsonArray = new JSONArray();
				String rtppAddressJsonStr = UserData.getRtppAddressList();
				if (rtppAddressJsonStr.length() > 0) {
					try {
						JSONArray serviceAddrList = new JSONArray(rtppAddressJsonStr);
						for (int i = 0; i < serviceAddrList.length(); i++) {
							String serviceUrl = serviceAddrList.getString(i);
							serviceUrl = serviceUrl.replace("http://", "");
							String ip = serviceUrl.split(":")[0];
							String port = serviceUrl.split(":")[1];
							
							int probeCount = 10; 
							String strTemp = ""; 
							String rResult = ""; 
							DatagramSocket dSocket = null; 
							ArrayList<Boolean> results = new ArrayList<Boolean>();
							HashMap<String, Long> startTimes = new HashMap<String, Long>(); 
							HashMap<String, Long> endTimes = new HashMap<String, Long>(); 
							for (int j = 0; j < probeCount; j++) {
								strTemp = "";
								rResult = "";
								dSocket = null;
								try {
									dSocket = new DatagramSocket(); 
									dSocket.setSoTimeout(3000); 
									// The payload "pong j" is unique per probe, so it serves as
									// the key that pairs start and end times.
									strTemp = "pong " + j; 
									startTimes.put(strTemp, System.currentTimeMillis());
									byte[] buf = strTemp.getBytes(); 
									InetAddress loc = InetAddress.getByName(ip); 
									DatagramPacket dp = new DatagramPacket(buf, buf.length, loc, Integer.parseInt(port)); 
									dSocket.send(dp); 
									// The receive buffer is sized to the sent payload, so a longer
									// reply is cut to that length.
									byte[] buffer = new byte[buf.length]; 
									DatagramPacket packet = new DatagramPacket(buffer, buffer.length); 
									dSocket.receive(packet); 
									buffer = packet.getData(); 
									rResult = new String(buffer); 
									endTimes.put(strTemp, System.currentTimeMillis());
								} catch (SocketException se) {
									// A failed probe gets an end time equal to its start time, so
									// it adds 0 ms to the delay sum.
									endTimes.put(strTemp, startTimes.get(strTemp));
									se.printStackTrace(); 
								} catch (UnknownHostException ue) {
									endTimes.put(strTemp, startTimes.get(strTemp));
									ue.printStackTrace(); 
								} catch (IOException ie) {
									endTimes.put(strTemp, startTimes.get(strTemp));
									ie.printStackTrace(); 
								} finally {
									if (dSocket != null)
										dSocket.close(); 
									// A probe counts as a success only when the reply equals the
									// payload once spaces are removed.
									if (rResult.length() > 0 && strTemp.length() > 0 && rResult.replace(" ", "").equals(strTemp.replace(" ", ""))) {
										results.add(true);
									}
								}
							}
							
							int delay = 3000;

							DecimalFormat decimalFormat = new DecimalFormat("00");
							// Loss percentage, e.g. 7 successes of 10 gives 3/10*100 = 30.0,
							// formatted "30", parsed to 30, while 0 successes gives 100.
							int pkgLost = Integer.parseInt(decimalFormat.format(1.0 * (probeCount - results.size()) / probeCount * 100));
							results.clear();
							// With 100 percent loss or a zero sum, delay stays at the 3000
							// default.
							if (pkgLost < 100) {
								if (pkgLost <= 0) {
									long sum = 0;
									for (String key : startTimes.keySet()) {
										sum += endTimes.get(key) - startTimes.get(key);
									}
									if (sum > 0)
										delay = (int) (sum / probeCount);
								} else {
									// Failed probes add 0, so sum*10/(100-pkgLost) equals sum
									// divided by the success count when probeCount is 10, e.g. a
									// sum of 210 with 30 percent loss gives 2100/70 = 30 ms.
									long sum = 0;
									for (String key : startTimes.keySet()) {
										sum += endTimes.get(key) - startTimes.get(key);
									}
									if (sum > 0)
										delay = (int) (sum * 10 / (100 - pkgLost));
								}
							}
							JSONObject jSONObject = new JSONObject();
							try {
								jSONObject.put("delay", delay);// 延迟
								jSONObject.put("lost", pkgLost);// 丢包率
								jSONObject.put("ip", ip);// IP
								jsonArray.put(jSONObject);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				RtppSrvConfig rtppSrvConfig = UGoAPIParam.getInstance().astRTPSrvCfg;
				// The length field is set from the same string that becomes rtppcfg, so the two
				// stay in step.
				rtppSrvConfig.rtp_list_length = jsonArray.toString().length();
				rtppSrvConfig.rtppcfg = jsonArray.toString();
				CustomLog.i("RTPP PING = " + rtppSrvConfig.rtppcfg);
			}
		}).start();
	}

	public static void startRtppPing() {
		// A start replaces any alarm from an earlier start instead of adding another.
		stopRtppPing();
		Context context = ConnectionControllerService.getInstance();
		if (null != context) {
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, RtppReceiver.class), 0);
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// A trigger time of 0 is already past, so the first broadcast fires at once, then
			// every PING_TIME, and it can wake the device.
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, 0l, PING_TIME, pendingIntent);
			bOpen = true;
		}
	}
	
	public static void stopRtppPing() {
		Context context = ConnectionControllerService.getInstance();
		if (null != context && bOpen) {
			// Built from the same context, request code and receiver as in startRtppPing, so
			// cancel matches the scheduled alarm.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, RtppReceiver.class), 0);
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(pendingIntent);
			bOpen = false;
		}
	}
	
	/**
	 * Seeds every saved address with delay 3000 and lost 100, the same entry format pingRtpp
	 * writes, so each server reads as unreachable until a ping completes.
	 */
	@SuppressLint("UseSparseArrays")
	private static void initRtpp() {
		JSONArray jsonArray = new JSONArray();
		String rtppAddressJsonStr = UserData.getRtppAddressList();
		if (rtppAddressJsonStr.length() > 0) {
			try {
				JSONArray serviceAddrList = new JSONArray(rtppAddressJsonStr);
				for (int i = 0; i < serviceAddrList.length(); i++) {
					String serviceUrl = serviceAddrList.getString(i);
					serviceUrl = serviceUrl.replace("http://", "");
					String ip = serviceUrl.split(":")[0];

					int delay = 3000;
					int pkgLost = 100;
					
					JSONObject jSONObject = new JSONObject();
					try {
						jSONObject.put("delay", delay);
						jSONObject.put("lost", pkgLost);
						jSONObject.put("ip", ip);
						jsonArray.put(jSONObject);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		RtppSrvConfig rtppSrvConfig = UGoAPIParam.getInstance().astRTPSrvCfg;
		rtppSrvConfig.rtp_list_length = jsonArray.toString().length();
		rtppSrvConfig.rtppcfg = jsonArray.toString();
	}
}
