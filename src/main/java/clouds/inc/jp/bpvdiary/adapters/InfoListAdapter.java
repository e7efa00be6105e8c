/*
 * Lists subscribed items by name, each with an unsubscribe button whose tag holds the item's id. A
 * click sends a DELETE request through AndroidNetworking with this adapter as the listener, while
 * a non-cancelable progress dialog stays on screen. onResponse handles token expiry by logging out
 * and broadcasting, and reports success to the callback. Other error responses are parsed by
 * ParseErrorResponse on a background thread, which then dismisses the dialog, reports failure and
 * shows the server message. onError covers transport failures; it only dismisses the dialog and
 * shows a toast. The dialog field is shared between the method that starts the request and every
 * path that completes it.
 */
package clouds.inc.jp.bpvdiary.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import clouds.inc.jp.bpvdiary.R;
import clouds.inc.jp.bpvdiary.models.ErrorResponse;
import clouds.inc.jp.bpvdiary.models.InfoResponse;
import clouds.inc.jp.bpvdiary.utilities.AnalyticsHelper;
import clouds.inc.jp.bpvdiary.utilities.HTTPUtilities;
import clouds.inc.jp.bpvdiary.utilities.LoginInfoManager;
import clouds.inc.jp.bpvdiary.utilities.SyncUnauthorizedResponseReceiver;
import clouds.inc.jp.bpvdiary.utilities.logging.BPVDiaryLogging;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseListener;
import com.google.gson.Gson;

import java.util.ArrayList;

import okhttp3.Response;

/**
 * Adapter for the list of subscribed info.
 */

public class InfoListAdapter extends BaseAdapter implements View.OnClickListener,
        OkHttpResponseListener {
    public static final String TAG = "InfoListAdapter";
    /**
     * May be null, in which case getCount returns 0 and getView is never asked for a row.
     */
    private ArrayList<InfoResponse> mInfoResponses;
    private Context mContext;
    /**
     * Replaced by each new request and dismissed by every completion path, including the
     * background parser's onPostExecute.
     */
    private ProgressDialog mDeleteProgressDialog;

    /**
     * For memory management.
     */

    private static class ViewHolder {
        private TextView mTvName;
        private Button mBtnUnsubscribe;
    }

    private InfoListAdapterInterface mInfoListAdapterInterface;

    public interface InfoListAdapterInterface {

        void onUnsubscribed(boolean success);

    }

    public InfoListAdapter(Context mContext, ArrayList<InfoResponse> infoResponses,
                           InfoListAdapterInterface callback) {
        this.mContext = mContext;
        this.mInfoResponses = infoResponses;
        this.mInfoListAdapterInterface = callback;
    }

    @Override
    public int getCount() {
        return (mInfoResponses == null) ? 0 : mInfoResponses.size();
    }

    @Override
    public Object getItem(int position) {
        return (mInfoResponses == null) ? null : mInfoResponses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        ViewHolder viewHolder;

        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext)
                    .inflate(R.layout.view_info_list_item, parent, false);
            viewHolder.mTvName = (TextView) view.findViewById(R.id.tv_info_name);
            viewHolder.mBtnUnsubscribe = (Button) view.findViewById(R.id.btn_unsubscribe);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // The item's id travels on the button tag, so the single shared listener can tell which
        // row was pressed.
        viewHolder.mTvName.setText(mInfoResponses.get(position).getName());
        viewHolder.mBtnUnsubscribe.setTag(mInfoResponses.get(position).getId());
        // The same listener, this adapter, serves every row's button.
        viewHolder.mBtnUnsubscribe.setOnClickListener(this);

        return view;
    }

    /**
     * This method handes view click event of unsubscribe button in list.
     *
     * @param v The view that is clicked.
     */
    @Override
    public void onClick(View v) {
        // Only the unsubscribe button is handled here; any other view id is ignored.
        switch (v.getId()) {
            case R.id.btn_unsubscribe:
                AnalyticsHelper.sendEvent("del_disc");

                // The tag is unboxed as Integer, so the id stored in getView must be an int or
                // Integer.
                int infoId = (Integer) v.getTag();
                BPVDiaryLogging.debug(TAG + ".unsubscribe id = " + infoId);
                unsubscribe(infoId);
                break;
            default:
                break;
        }

    }

    /**
     * This method sets info responses to the list view.
     *
     * @param infoResponses the info response array list to be inserted.
     */
    public void setInfoResponses(ArrayList<InfoResponse> infoResponses) {
        // Only replaces the list reference; the caller must call notifyDataSetChanged for the view
        // to show the new items.
        this.mInfoResponses = infoResponses;
    }

    /**
     * This method sends un-subscription request to the server.
     *
     * @param id the discussion id to be un-subscribed.
     */
    private void unsubscribe(int id) {
        showDeletingQueryDialog();

        // The URL is the INFO base, then "/" and the id, with the login token as the access_token
        // query parameter; the raw OkHttp response comes back to onResponse or onError of this
        // adapter.
        AndroidNetworking.delete(
                HTTPUtilities.instace(mContext).INFO + "/" + id + "?access_token=" + LoginInfoManager.getsToken())
                .addHeaders("Accept", "application/json")
                .addHeaders("Content-Type", "application/json")
                .addHeaders("Authorization", "Basic <BASIC_AUTH_CREDENTIALS>")
                .addHeaders("charset", "utf-8")
                .setPriority(Priority.LOW).doNotCacheResponse().build()
                .getAsOkHttpResponse(this);
    }

    /**
     * This method displays querying progress dialog.
     */
    private void showDeletingQueryDialog() {

        // An earlier dialog is closed first so that starting a second request doesn't leave the
        // first dialog stuck on screen.
        dismissDeletingQueryDialog();

        mDeleteProgressDialog = new ProgressDialog(mContext);
        mDeleteProgressDialog.setMessage("\u89e3\u9664\u4e2d\u3002\n\u3057\u3070\u3089\u304f\u304a\u5f85\u3061\u304f\u3060\u3055\u3044\u3002");
        // Not cancelable, so the dialog stays until one of the completion paths dismisses it.
        mDeleteProgressDialog.setCancelable(false);
        mDeleteProgressDialog.show();
    }

    private void dismissDeletingQueryDialog() {
        // The check covers the first request, when no dialog has been created yet.
        if (mDeleteProgressDialog != null) {
            mDeleteProgressDialog.dismiss();
        }
    }

    /*
     * This class get the error body and do the parsing in different thread.
     */
    private class ParseErrorResponse extends AsyncTask<Response, Void, ErrorResponse> {

        @Override
        protected ErrorResponse doInBackground(Response... params) {
            try {
                Gson gson = new Gson();
                String repsonseMessage = params[0].body().string();
                ErrorResponse errorResponse = gson.fromJson(repsonseMessage, ErrorResponse.class);

                BPVDiaryLogging.debug(TAG + ".onError message = " + errorResponse.getMessage());
                BPVDiaryLogging.debug(TAG + ".onError url = " + errorResponse.getUrl());
                BPVDiaryLogging.debug(TAG + ".onError code = " + errorResponse.getCode());
                BPVDiaryLogging.debug(TAG + ".onError message body = " + errorResponse.getMessageBody());

                return errorResponse;
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(ErrorResponse errorResponse) {
            super.onPostExecute(errorResponse);

            dismissDeletingQueryDialog();
            mInfoListAdapterInterface.onUnsubscribed(false);

            if (errorResponse == null) {
                return;
            }


            Toast.makeText(mContext, errorResponse.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResponse(Response response) {
        BPVDiaryLogging.debug(TAG + ".onResponse response = " + response.code());

        // The token check comes before the success check; on expiry the user is logged out and a
        // broadcast is sent, and the callback isn't called.
        if (LoginInfoManager.checkResposeCodeForTokenExpired(response.code())) {
            // The body is never read on this path, so the response is closed here.
            response.close();
            dismissDeletingQueryDialog();

            LoginInfoManager.logOut(mContext);

            SyncUnauthorizedResponseReceiver.sendBroadcast(mContext);
            return;
        }

        if (response.isSuccessful()) {
            response.close();
            dismissDeletingQueryDialog();

            mInfoListAdapterInterface.onUnsubscribed(true);
        } else {
            try {
                // The task reads and consumes the body, so the response is not closed on this
                // path; if execute throws, only the dialog is dismissed and the callback is not
                // called.
                new ParseErrorResponse().execute(response);
            } catch (Exception e) {
                dismissDeletingQueryDialog();
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(ANError anError) {
        dismissDeletingQueryDialog();

        BPVDiaryLogging.debug(TAG + ".onError errorCode = " + anError.getErrorCode());
        BPVDiaryLogging.debug(TAG + ".onError errorDetail = " + anError.getErrorDetail());
        BPVDiaryLogging.debug(TAG + ".onError localizedMessage = " + anError.getLocalizedMessage());
        BPVDiaryLogging.debug(TAG + ".onError errorBody = " + anError.getErrorBody());
        BPVDiaryLogging.debug(TAG + ".onError response = " + anError.getResponse());
        Toast.makeText(mContext, anError.getErrorDetail(), Toast.LENGTH_SHORT).show();
    }

}
