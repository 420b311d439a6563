/*
 * Turns JSON array responses into model objects, where each array element wraps its payload under
 * one key such as "airport", "channel", "city" or "frequency". The list parsers handle elements
 * one at a time, so a bad element is printed and skipped rather than ending the parse.
 * processAirport and processChannel get their objects from Airports.getAirport and
 * Channels.getChannel, then overwrite only the fields present in the JSON on the objects those
 * lookups return. Links are kept as id sets (airport channel ids, city airport ids, channel
 * frequency ids) plus each channel's airport id. Most parsers let a malformed top-level array
 * raise JSONException, but parseMountStatus returns null instead.
 */
package net.solnovia.android.network;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;

import net.solnovia.android.model.Airport;
import net.solnovia.android.model.Airports;
import net.solnovia.android.model.BaseItem;
import net.solnovia.android.model.Channel;
import net.solnovia.android.model.Channels;
import net.solnovia.android.model.City;
import net.solnovia.android.model.Frequencies;
import net.solnovia.android.model.Frequency;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static, package-private helpers with no state of their own; results go to returned lists or to
 * objects reached through Airports, Channels and Frequencies.
 */
class JsonParser {
    /**
     * Returns nothing: its results land on the Airport and Channel objects that processAirport and
     * processChannel update.
     */
    static void parseAirportsFeed(final String jsonString) throws JSONException {
        JSONArray jsonArray = new JSONArray(jsonString);
        int jsonArrayLength = jsonArray.length();
        for (int i = 0; i < jsonArrayLength; i++) {
            // Catches Exception rather than only JSONException, so any failure inside one airport
            // entry is printed and the loop moves on to the next entry.
            try {
                JSONObject airportJson = jsonArray.getJSONObject(i).getJSONObject("airport");

                Airport airport = processAirport(airportJson);

                // The airport's channel set is rebuilt only when a "channels" key is present;
                // without that key the set it already holds is left as it was.
                if (airport != null && airportJson.has("channels")) {
                    // --- Process Airport Channel Children ---

                    JSONArray channelsArray = airportJson.getJSONArray("channels");

                    HashSet<String> channelIds = airport.getChannelIds();
                    // Clearing first makes the set match this feed exactly, so channels dropped
                    // from the feed lose their link to the airport.
                    channelIds.clear();
                    int channelsArrayLen = channelsArray.length();
                    for (int j = 0; j < channelsArrayLen; j++) {
                        Channel channel = processChannel(channelsArray.getJSONObject(j).getJSONObject("channel"));
                        // processChannel returns null for an empty mount or an empty mount end,
                        // and such entries are left out of the set.
                        if (channel != null) {
                            channel.setAirportId(airport.getId());
                            channelIds.add(channel.getId());
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Serves the country and state feeds. optString yields an empty string for a missing key, so
     * an entry without "description" or "identifier" is still added, with blank fields.
     */
    private static ArrayList<BaseItem> parseBaseItemFeed(String jsonString, String objectLabel) throws JSONException {
        ArrayList<BaseItem> itemList = new ArrayList<>();
        JSONArray jsonArray = new JSONArray(jsonString);
        int jsonArrayLength = jsonArray.length();
        for (int i = 0; i < jsonArrayLength; i++) {
            try {
                JSONObject itemJson = jsonArray.getJSONObject(i).getJSONObject(objectLabel);

                BaseItem item = new BaseItem();
                item.setName(itemJson.optString("description"));
                item.setId(itemJson.optString("identifier"));

                itemList.add(item);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return itemList;
    }

    /**
     * Builds the channel list and, where a channel carries its parent airport, links the two in
     * both directions.
     */
    static ArrayList<Channel> parseChannelFeed(String jsonString) throws JSONException {
        ArrayList<Channel> channelList = new ArrayList<>();
        JSONArray channelsArray = new JSONArray(jsonString);
        int jsonArrayLen = channelsArray.length();
        for (int i = 0; i < jsonArrayLen; i++) {
            try {
                JSONObject channelJson = channelsArray.getJSONObject(i).getJSONObject("channel");
                Channel channel = processChannel(channelJson);
                if (channel == null) {
                    continue;
                }

                // If the nested airport has no ICAO code, the whole channel is skipped and not
                // added without an airport. Unlike parseAirportsFeed, the airport's channel set is
                // only added to here and never cleared.
                if (channelJson.has("airport")) {
                    // Process Parent Airport
                    Airport airport = processAirport(channelJson.getJSONObject("airport"));
                    if (airport == null) {
                        continue;
                    }

                    airport.getChannelIds().add(channel.getId());

                    channel.setAirportId(airport.getId());
                }
                channelList.add(channel);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return channelList;
    }

    /**
     * Each city collects the ids of the airports listed under it. Those airports are also filled
     * in through processAirport.
     */
    static ArrayList<City> parseCitiesFeed(final String jsonString) throws JSONException {
        ArrayList<City> citiesList = new ArrayList<>();
        JSONArray citiesArray = new JSONArray(jsonString);
        int jsonArrayLen = citiesArray.length();
        for (int i = 0; i < jsonArrayLen; i++) {
            try {
                JSONObject cityJson = citiesArray.getJSONObject(i).getJSONObject("city");

                City city = new City();
                city.setName(cityJson.optString("description"));
                city.setId(cityJson.optString("identifier"));
                // The city is added before its airports are read, so if "airports" is missing the
                // exception comes after the add and the city stays in the list with no ids from
                // this entry.
                citiesList.add(city);

                HashSet<String> airportIds = city.getAirportIds();
                JSONArray airportsArray = cityJson.getJSONArray("airports");

                int airportsArrayLen = airportsArray.length();
                for (int j = 0; j < airportsArrayLen; j++) {
                    // This inner try lets one bad airport be skipped without losing the rest of
                    // the city's airports.
                    try {
                        Airport airport = processAirport(airportsArray.getJSONObject(j).getJSONObject("airport"));
                        if (airport == null) {
                            continue;
                        }

                        airportIds.add(airport.getId());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return citiesList;
    }

    static ArrayList<BaseItem> parseCountryFeed(final String jsonString) throws JSONException {
        return parseBaseItemFeed(jsonString, "country");
    }

    static long parseFeedlistSerial(final String jsonString) throws JSONException {
        JSONArray jsonArray = new JSONArray(jsonString);
        int jsonArrayLen = jsonArray.length();
        for (int i = 0; i < jsonArrayLen; i++) {
            try {
                // Returns from the first element that has a "database" object. optLong gives 0
                // when "serial_number" is absent, so 0 also stands for an empty array or an array
                // where no element has that object.
                return jsonArray.getJSONObject(i).getJSONObject("database").optLong("serial_number");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return 0;
    }

    /**
     * parentChannelId must name a channel that Channels.getChannel returns. Its frequency set is
     * cleared before the loop, so a feed with no valid entries leaves the channel with none.
     */
    static void parseFreqFeed(String jsonString, String parentChannelId) throws JSONException {
        JSONArray jsonArray = new JSONArray(jsonString);
        Channel parentChannel = Channels.getChannel(parentChannelId);
        int jsonArrayLen = jsonArray.length();
        HashSet<String> frequencyIds = parentChannel.getFrequencyIds();
        frequencyIds.clear();

        for (int i = 0; i < jsonArrayLen; i++) {
            try {
                // Ids come from channel id and value, so two entries with the same freq on one
                // channel share an id. The set keeps one of them, and Frequencies.put keeps the
                // later entry.
                Frequency frequency = processFrequency(jsonArray.getJSONObject(i).getJSONObject("frequency"), parentChannelId);
                // Only entries with a name and a frequency above zero are linked and stored. The
                // others, and those whose freq is missing (NaN), are left out of both the set and
                // Frequencies.
                if (!TextUtils.isEmpty(frequency.getName()) && frequency.getFrequency() > 0.0) {
                    frequencyIds.add(frequency.getId());
                    Frequencies.put(frequency.getId(), frequency);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    static String parseMETAR(String jsonString) throws JSONException {
        JSONArray jsonArray = new JSONArray(jsonString);
        int jsonArrayLen = jsonArray.length();
        for (int i = 0; i < jsonArrayLen; i++) {
            try {
                // optString gives "" when "metadata" is missing. A null result therefore means no
                // element had a "channel" object, while "" means one did but carried no metadata.
                return jsonArray.getJSONObject(i).getJSONObject("channel").optString("metadata");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Reads only the first element. The try also covers parsing the array, so malformed text, an
     * empty array or a missing "status" all return null instead of throwing.
     */
    static String parseMountStatus(final String jsonString) throws JSONException {
        try {
            JSONArray jsonArray = new JSONArray(jsonString);
            if (jsonArray.getJSONObject(0).has("channel")) {
                return jsonArray.getJSONObject(0).getJSONObject("channel").getString("status");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    static ArrayList<BaseItem> parseStateFeed(final String jsonString) throws JSONException {
        return parseBaseItemFeed(jsonString, "state");
    }

    /**
     * Returns null when "icao" is missing or empty. Otherwise each optional key present overwrites
     * its field, and absent keys leave earlier values in place.
     */
    private static Airport processAirport(JSONObject airportJson) {
        String icao = airportJson.optString("icao");
        if (TextUtils.isEmpty(icao)) {
            return null;
        }

        Airport airport = Airports.getAirport(icao);
        if (airportJson.has("icaodesc")) {
            airport.setName(airportJson.optString("icaodesc"));
        }

        if (airportJson.has("iata")) {
            airport.setIata(airportJson.optString("iata"));
        }

        if (airportJson.has("latitude")) {
            airport.setLatitude(airportJson.optDouble("latitude"));
        }

        if (airportJson.has("longitude")) {
            airport.setLongitude(airportJson.optDouble("longitude"));
        }

        if (airportJson.has("city")) {
            airport.setCity(airportJson.optString("city"));
        }

        if (airportJson.has("state")) {
            airport.setState(airportJson.optString("state"));
        }

        if (airportJson.has("country")) {
            airport.setCountry(airportJson.optString("country"));
        }

        if (airportJson.has("continent")) {
            airport.setContinent(airportJson.optString("continent"));
        }

        return airport;
    }

    private static Channel processChannel(JSONObject channelJson) {
        // The mount is required: the channel id is taken from it by Channel.getMountEnd, and an
        // empty mount or an empty result drops the entry.
        String mount = channelJson.optString("mount");
        if (TextUtils.isEmpty(mount)) {
            return null;
        }

        String channelId = Channel.getMountEnd(mount);
        if (TextUtils.isEmpty(channelId)) {
            return null;
        }

        Channel channel = Channels.getChannel(channelId);
        channel.setMount(mount);

        if (channelJson.has("diagram")) {
            channel.setDiagramUrl(channelJson.optString("diagram"));
        }

        if (channelJson.has("description")) {
            channel.setName(channelJson.optString("description"));
        }

        // "sort_key" is read only when "listener_count" is absent, so a feed carrying both sets
        // only the listener count.
        if (channelJson.has("listener_count")) {
            channel.setListenerCount(channelJson.optInt("listener_count"));
        } else if (channelJson.has("sort_key")) {
            channel.setServerSort(channelJson.optInt("sort_key"));
        }

        if (channelJson.has("status")) {
            channel.setStatus(channelJson.optString("status"));
        } else if (TextUtils.isEmpty(channel.getStatus())) {
            try {
                Api.getMountStatus(channelId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (channelJson.has("wx")) {
            channel.setWeatherUrl(channelJson.optString("wx"));
        }

        if (channelJson.has("artcc_name")) {
            channel.setArtccName(channelJson.optString("artcc_name"));
        }

        return channel;
    }

    private static Frequency processFrequency(JSONObject freqJson, String channelId) {
        // optDouble yields NaN when "freq" is missing. Id example: channel "x" with freq 118.3
        // gives "x-118.3", and 121 gives "x-121.0" because the double keeps its decimal.
        double frequencyValue = freqJson.optDouble("freq");
        String freqId = channelId + "-" + frequencyValue;
        Frequency freqObj = new Frequency();
        freqObj.setId(freqId);
        freqObj.setChannelId(channelId);
        freqObj.setName(freqJson.optString("descr"));
        freqObj.setFrequency(frequencyValue);

        return freqObj;
    }
}
