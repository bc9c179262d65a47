/*
 * Stands in for the weather widget's client library (com.mx.widgets.weather, not in the tree).
 * Asks the weather partner server at MxBrowserProperties.getWeatherPartnerUrl() + city id
 * (preference "weather_city_id") and splits its plain-text answer into lines:
 * 0 error code (0 = ok), 1 city name, 2 today's weather id, then one line a day
 * "from|to|description".
 */
package com.mx.widgets.weather;

import com.mx.garralia.MxBrowserProperties;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class Weather {
	public static class WeatherInfo {
		public String WeatherID = "";
		public String CityName = "";
	}

	public static class WeatherInfoDetail {
		public String TemperatureFrom = "";
		public String TemperatureTo = "";
		public String WeatherDescriptionTotal = "";
	}

	public String GetCityId() {
		return MxBrowserProperties.getInstance().getProperties().getString("weather_city_id", "");
	}

	public List<String> getWeatherInfoByCityId(int cityId) {
		List<String> result = new ArrayList<String>();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(
					MxBrowserProperties.getInstance().getWeatherPartnerUrl() + cityId).openConnection();
			BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			String line;
			while ((line = in.readLine()) != null) {
				result.add(line);
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public WeatherInfo getTodayWeatherInfo(List<String> result) {
		WeatherInfo info = new WeatherInfo();
		if (result.size() > 2) {
			info.CityName = result.get(1);
			info.WeatherID = result.get(2);
		}
		return info;
	}

	public WeatherInfoDetail getWeatherInfoByDay(int day, List<String> result) {
		WeatherInfoDetail detail = new WeatherInfoDetail();
		if (result.size() > day + 2) {
			String[] parts = result.get(day + 2).split("\\|", 3);
			detail.TemperatureFrom = parts[0];
			detail.TemperatureTo = parts.length > 1 ? parts[1] : "";
			detail.WeatherDescriptionTotal = parts.length > 2 ? parts[2] : "";
		}
		return detail;
	}
}
