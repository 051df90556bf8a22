/*
 * Runs one search request off the UI thread and turns the reply into a SearchResultData with a
 * status. doInBackground reads the "uri" and "request" entries that SearchHelper.performSearch
 * builds, POSTs the request as JSON, and parses the reply's status, total count, offset and
 * reaction list, leaving out reactions that are images. onPostExecute, on the UI thread, shows a
 * toast for the status and hands the result to SearchHelper.onSearchFinished, unless the task was
 * cancelled, in which case neither happens.
 */
package com.lantevik.chemistry;

import android.os.AsyncTask;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONObject;

public class SearchTask extends AsyncTask<JSONObject, String, SearchTask.SearchResultData> {

    /**
     * ConnectionError covers transport failures, ServerError non-200 replies and other request
     * errors, Refused a reply whose status is not OK, WrongFormat bad input or an unparsable
     * reply, and NotFound no non-image reactions.
     */
    public enum SearchStatus { OK, ConnectionError, ServerError, Refused, WrongFormat, NotFound}

    private SearchHelper mSearchHelper;
    private MainActivity mActivity;

    /**
     * Used as the connection timeout: 6 * 60 * 1000 = 360000 ms, six minutes; the read timeout
     * below is five minutes.
     */
    private int mTimeoutSearch = 6 * 60 * 1000;
    private int mTimeoutSocket = 5 * 60 * 1000;

    /**
     * Defaults to NotFound with null reactions; every return in doInBackground sets the status,
     * and only OK and NotFound results carry a list.
     */
    public static class SearchResultData {
        public ArrayList<ReactionData> reactions = null;
        public int startOffset = 0;
        public int totalNumber = 0;
        public SearchStatus searchStatus = SearchStatus.NotFound;
    }

    public SearchTask(MainActivity context, SearchHelper searchHelper) {

        mSearchHelper = searchHelper;
        mActivity = context;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected void onPostExecute(SearchResultData result) {
        if (!isCancelled()) {
            super.onPostExecute(result);

            String str;

            if (result.searchStatus == SearchStatus.OK) {
                // With startOffset 20, 10 reactions and a total of 45, the toast ends in "30/45";
                // once 45 or more are loaded, only the count is shown.
                int loadedNumber = result.startOffset + result.reactions.size();

                String loadedStr = mActivity.getString(R.string.reactions_loaded);
                if (loadedNumber >= result.totalNumber) {

                    str = String.format(loadedStr + ": %d", loadedNumber);
                }
                else {
                    str = String.format(loadedStr + ": %d/%d", loadedNumber, result.totalNumber);
                }
            }
            else
            if (result.searchStatus == SearchStatus.NotFound){
                str = mActivity.getString(R.string.search_status_not_found);
            }
            else if (result.searchStatus == SearchStatus.WrongFormat){
                str = mActivity.getString(R.string.search_status_internal_error);
            }
            else if (result.searchStatus == SearchStatus.ConnectionError) {
                str = mActivity.getString(R.string.search_status_connection_error);
            }
            else if (result.searchStatus == SearchStatus.ServerError) {
                str = mActivity.getString(R.string.search_status_server_error);
            }
            else if (result.searchStatus == SearchStatus.Refused) {
                str = mActivity.getString(R.string.search_status_refused);
            }
            else {
                str = mActivity.getString(R.string.search_status_error);
            }

            Toast.makeText(mActivity, str, Toast.LENGTH_SHORT).show();

            mSearchHelper.onSearchFinished(result);
        }
    }

    @Override
    protected SearchResultData doInBackground(JSONObject... params) {

        SearchResultData searchResult = new SearchResultData();

        JSONObject request_json = new JSONObject();
        String uri;

        try {
            // A missing entry yields WrongFormat without any network call.
            request_json = params[0].getJSONObject("request");
            uri = params[0].getString("uri");

        } catch (Exception e) {

            searchResult.searchStatus = SearchStatus.WrongFormat;
            return searchResult;
        }

        HttpParams httpParameters = new BasicHttpParams();

        HttpConnectionParams.setConnectionTimeout(httpParameters, mTimeoutSearch);

        HttpConnectionParams.setSoTimeout(httpParameters, mTimeoutSocket);

        HttpClient httpclient = new DefaultHttpClient(httpParameters);

        String responseString;

        try {
            HttpPost httpPost = new HttpPost(uri);

            String json_string = request_json.toString();

            StringEntity se = new StringEntity(json_string);
            se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));

            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");
            httpPost.setEntity(se);

            HttpResponse response = httpclient.execute(httpPost);
            StatusLine statusLine = response.getStatusLine();
            // Any status other than 200 closes the body and throws a plain Exception, which the
            // last catch turns into ServerError.
            if(statusLine.getStatusCode() == HttpStatus.SC_OK){
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                response.getEntity().writeTo(out);
                out.close();
                responseString = out.toString();

            } else{
                response.getEntity().getContent().close();
                throw new Exception(statusLine.getReasonPhrase());

            }
        } catch (ClientProtocolException e) {
            searchResult.searchStatus = SearchStatus.ConnectionError;
            return searchResult;

        } catch (IOException e) {
            searchResult.searchStatus = SearchStatus.ConnectionError;
            return searchResult;

        } catch (Exception e) {
            searchResult.searchStatus = SearchStatus.ServerError;
            return searchResult;
        } finally {
            // Runs on every path, including the returns from the catches, and releases the
            // connection.
            httpclient.getConnectionManager().shutdown();
        }

        ArrayList<ReactionData> reactionsData = new ArrayList<ReactionData>();

        JSONObject json_resp;
        String status;
        int totalNumber = 0;
        int startOffset = 0;
        try {

            json_resp = new JSONObject(responseString);

            // total_number and offset are read before the status check, so a reply missing them is
            // WrongFormat even when it is a refusal.
            status = json_resp.getString("error");
            totalNumber = json_resp.getInt("total_number");
            startOffset = json_resp.getInt("offset");

            if (!status.equalsIgnoreCase("OK")) {
                searchResult.searchStatus = SearchStatus.Refused;
                return searchResult;
            }

            JSONArray reacts_data_json = json_resp.getJSONArray("response");

            for (int i = 0; i < reacts_data_json.length(); ++i) {

                ReactionData reactionData = new ReactionData();
                JSONObject react_data_json = reacts_data_json.getJSONObject(i);
                reactionData.loadFromJson(react_data_json);

                // Image reactions are dropped, so the list can be shorter than the reply's array.
                if (!reactionData.isImage())
                    reactionsData.add(reactionData);
            }
        } catch (Exception e) {
            searchResult.searchStatus = SearchStatus.WrongFormat;
            return searchResult;
        }

        searchResult.reactions = reactionsData;
        searchResult.totalNumber = totalNumber;
        searchResult.startOffset = startOffset;

        // NotFound still carries the empty list and the reply's counts, which onSearchFinished
        // uses.
        if (reactionsData.size() == 0) {
            searchResult.searchStatus = SearchStatus.NotFound;
        }
        else
            searchResult.searchStatus = SearchStatus.OK;

        return searchResult;
    }
}
