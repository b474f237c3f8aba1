/*
 * Shows one post in a PostFragment and reports it to the server as opened. The post comes from a
 * Post extra, else a post-id extra, else a view deep link matching the app's web URI; with none of
 * these the activity finishes. postId and markedAsRead survive recreation through saved state, and
 * a successful openPost call sets the flag and also marks the post read in the local news database
 * on an io thread. Tapping a vendor opens ViewVendorActivity, and if that screen reports an
 * unsubscribe this activity finishes with an OK result carrying the same signal.
 */
package com.welvator.customer.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;

import com.welvator.common.AppComponent;
import com.welvator.common.api.ApiCallback;
import com.welvator.common.logging.LoggerFacade;
import com.welvator.common.dialog.BasePostFragment;
import com.welvator.common.model.api.Post;
import com.welvator.common.model.api.Vendor;
import com.welvator.common.utils.ActivityUtils;
import com.welvator.common.utils.Analytics;
import com.welvator.customer.R;
import com.welvator.customer.WelvatorCustomerApp;
import com.welvator.customer.api.CustomerApiAccessor;
import com.welvator.customer.fragments.PostFragment;

import retrofit2.Call;
import retrofit2.Response;

public class ViewPostActivity extends AppCompatActivity
        implements BasePostFragment.VendorClickListener {

    private static final String TAG = "ViewPostActivity";

    /**
     * The caller supplies either a full Post parcelable or only its id; EXTRA_POST is checked
     * first.
     */
    public static final String
            EXTRA_POST = ViewPostActivity.class.getName() + ".EXT_POST",
            EXTRA_POST_ID = ViewPostActivity.class.getName() + ".EXT_POST_ID";
    /**
     * Saved-state keys that keep the read flag and post id across recreation.
     */
    private static final String
            KEY_MARKED_AS_READ = ViewPostActivity.class.getName() + ".STATE_MARKED_AS_READ",
            KEY_POST_ID = ViewPostActivity.class.getName() + ".STATE_POST_ID";
    public static final String RESULT_VENDOR_UNSUBSCRIBED =
            ViewPostActivity.class.getName() + ".RESULT_VENDOR_WAS_UNSUBSCRIBED";

    /**
     * Set from an extra or deep link, restored from saved state, and read by markAsReadOnServer;
     * null when no post source was found.
     */
    private String postId;
    /**
     * True once the server accepted openPost; saved so that a recreated activity does not send the
     * call again.
     */
    private boolean markedAsRead;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_view_post);

        Analytics.trackScreen("News_screen");

        // The default result is cancelled; only the vendor-unsubscribe path in onActivityResult
        // replaces it with OK.
        setResult(RESULT_CANCELED);

        setSupportActionBar(findViewById(R.id.toolbar));

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Fragments are created only on first launch; after recreation the fragment manager
        // restores the existing one.
        if (savedInstanceState == null) {
            final Post post = getIntent().getParcelableExtra(EXTRA_POST);
            if (post != null) {
                postId = post.id;
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.layout_content, PostFragment.bindPost(post)).commit();
            } else {
                postId = getIntent().getStringExtra(EXTRA_POST_ID);
                if (!TextUtils.isEmpty(postId)) {
                    showPostFragment(postId);
                } else if (parseDeepLink(getIntent())) {
                    showPostFragment(postId);
                } else {
                    // Returning right away skips the server call when no post source was found.
                    finish();
                    return;
                }
            }
        }

        // On recreation the branch above was skipped, so both fields come from the saved bundle
        // here.
        if (savedInstanceState != null) {
            markedAsRead = savedInstanceState.getBoolean(KEY_MARKED_AS_READ);
            postId = savedInstanceState.getString(KEY_POST_ID);
        }
        // An earlier failed openPost left the flag false, so each recreation tries again.
        if (!markedAsRead) {
            markAsReadOnServer();
        }
    }

    @Override
    public void onNewIntent(final Intent intent) {
        // Only the fragment is replaced for a new link; the server call runs from onCreate.
        if (parseDeepLink(intent)) {
            showPostFragment(postId);
        }
    }

    // Accepts only view links whose scheme, host and port match the app's base URI
    private boolean parseDeepLink(final Intent intent) {
        // Example: a view link with the web URI's scheme, host and port whose path ends in segment
        // 42 sets postId to "42" and returns true.
        if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction())) {
            final Uri data = intent.getData();
            if (data != null) {
                final Uri baseUri = AppComponent.getInstance().getWebUri();
                if (data.getScheme().equals(baseUri.getScheme()) &&
                        data.getHost().equals(baseUri.getHost()) &&
                        data.getPort() == baseUri.getPort()) {
                    final String lastPathSegment = data.getLastPathSegment();
                    // A link with no last segment, such as the site root, is rejected.
                    if (!TextUtils.isEmpty(lastPathSegment)) {
                        postId = lastPathSegment;
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void showPostFragment(final String postId) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.layout_content, PostFragment.newInstance(postId)).commit();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_MARKED_AS_READ, markedAsRead);
        outState.putString(KEY_POST_ID, postId);
    }

    @Override
    public void onVendorClick(final Vendor vendor) {
        final Intent intent = new Intent(this, ViewVendorActivity.class);
        intent.putExtra(ViewVendorActivity.EXTRA_VENDOR, vendor);
        // Request code 1 identifies the vendor screen in onActivityResult.
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(final int requestCode,
                                 final int resultCode, final Intent data) {
        if (requestCode == 1) {
            // An unsubscribe on the vendor screen also closes this post and passes the flag up to
            // this activity's caller.
            if (resultCode == RESULT_OK && data.getBooleanExtra(ViewVendorActivity.RESULT_VENDOR_WAS_UNSUBSCRIBED, false)) {
                final Intent intent = new Intent();
                intent.putExtra(RESULT_VENDOR_UNSUBSCRIBED, true);
                setResult(RESULT_OK, intent);
                finish();
            }
        } else {
            // Other request codes go to the default handling.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void markAsReadOnServer() {
        // The guard stops a second call once the server has accepted one, and stops any call
        // without an id.
        if (markedAsRead || postId == null) {
            return;
        }
        CustomerApiAccessor.getCustomerApi().openPost(postId).enqueue(
                new ApiCallback<Void>(ViewPostActivity.this) {
                    @Override
                    public void onResponse(final Call<Void> call,
                                           final Response<Void> response,
                                           final Void result) {
                        if (ActivityUtils.isActivityDestroyed(ViewPostActivity.this)) return;

                        // The flag is set before the local write, so a recreation from here on
                        // skips the server call.
                        markedAsRead = true;

                        // The local database update is deferred onto the io scheduler to keep it
                        // off the main thread; its boolean result is only logged.
                        io.reactivex.Observable.defer(() -> io.reactivex.Observable.just(Boolean.valueOf(markLocallyAsRead(postId))))
                                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(result1 ->
                                        LoggerFacade.verbose(TAG, "Post marked as read"));
                    }

                    @Override
                    public void onFailure(final Call<Void> call, final Throwable throwable) {
                        if (ActivityUtils.isActivityDestroyed(ViewPostActivity.this)) return;
                        // On failure markedAsRead stays false, so onCreate retries the call after
                        // the next recreation.
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Always returns true so the result can feed Observable.just; the DAO marks the post read by
     * its id.
     */
    private boolean markLocallyAsRead(final String postId) {
        WelvatorCustomerApp.customerComponent().getCustomerDatabase().getNewsDao().markAsRead(postId);
        return true;
    }
}
