/*
 * Lets an Activity pick a contact and get back one phone number. pickContact opens the system
 * picker limited to phone entries. The host must forward its onActivityResult and, after a
 * permission request, onPermissionGranted, and this class reacts only to its own two request
 * codes. The picked URI is queried for NUMBER values; one number is delivered at once, several
 * open a chooser dialog, and none delivers nothing. If the query is denied on Marshmallow or later
 * without READ_CONTACTS, the URI is held in pendingUri and the permission is requested.
 */
package com.welvator.common.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;

import com.welvator.common.R;
import com.welvator.common.logging.LoggerFacade;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("ConstantConditions")
public class ContactPicker {

    private static final String TAG = "ContactPicker";
    /**
     * The permission code is the picker code plus one, so the two results can be told apart in the
     * host's callbacks.
     */
    private static final int REQ_PICK_CONTACT = 0x269F;
    private static final int REQ_CONTACTS_PERMISSIONS = REQ_PICK_CONTACT + 1;

    private final Activity activity;
    private final Listener listener;

    //等待权限授予的联系人
    private Uri pendingUri;

    public interface Listener {
        /**返回用户选择的电话号码*/
        void onNumberSelected(Uri uri, String phoneNumber);
    }

    public ContactPicker(Activity activity, Listener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    //打开联系人页面
    public void pickContact() {
        Intent pickContactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        //只显示有电话号码的联系人
        pickContactIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        try {
            activity.startActivityForResult(pickContactIntent, REQ_PICK_CONTACT);
        }
        catch (ActivityNotFoundException e) {
            LoggerFacade.warn(TAG, "No activity for picking contact", e);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQ_PICK_CONTACT) {
            if (resultCode == Activity.RESULT_OK) {
                Uri uri = data.getData();
                if (uri != null) {
                    // permitted=false marks a first attempt, so a SecurityException here may still
                    // lead to a permission request.
                    queryContactPhones(uri, false);
                }
            }
        }
    }

    /**
     * Grant results are not checked here, so the retry query runs whenever this code arrives with
     * a URI pending.
     */
    public void onPermissionGranted(int requestCode) {
        if (requestCode == REQ_CONTACTS_PERMISSIONS) {
            if (pendingUri != null) {
                Uri uri = pendingUri;
                // Cleared before querying so a repeated callback does nothing. Passing true means
                // a second denial is only logged and never requests the permission again.
                pendingUri = null;
                queryContactPhones(uri, true);
            }
        }
    }

    //提取所有电话号码参数
    private void queryContactPhones(Uri uri, boolean permitted) {
        List<String> phones = new ArrayList<>();
        Cursor phonesCursor = null;
        try {
            String[] projection = new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER };
            phonesCursor = activity.getContentResolver().query(uri, projection, null, null, null);
        }
        catch (SecurityException e) {
            LoggerFacade.warn(TAG, "Permission denied to contact: " + uri, e);
            //权限
            if (permitted || Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                    PermissionUtils.hasPermissions(activity, Manifest.permission.READ_CONTACTS)) {
                // Already retried, below M, or the permission is already held: asking again cannot
                // help, so the failure is logged and no number is delivered.
                LoggerFacade.error(TAG, "Error receiving contact phone number");
            }
            else {
                // The URI waits for onPermissionGranted; this call carries on with a null cursor
                // and delivers nothing for now.
                pendingUri = uri;
                ActivityCompat.requestPermissions(activity, new String[]{ Manifest.permission.READ_CONTACTS }, REQ_CONTACTS_PERMISSIONS);
            }
        }

        //游标遍历
        if (phonesCursor != null) {
            // The index is looked up once; the projection holds only NUMBER.
            int phoneIdx = phonesCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            while (phonesCursor.moveToNext()) {
                String phoneStr = phonesCursor.getString(phoneIdx);
                phones.add(phoneStr);
            }
            phonesCursor.close();
        }

        //返回结果
        if (phones.size() == 1) {
            //只有一个电话号码,返回
            String phone = phones.get(0);
            deliverNumber(uri, phone);
        } else if (phones.size() > 1) {
            //多个电话号码,用户选择
            showNumberChooser(uri, phones);
        }
    }

    //交付
    private void deliverNumber(Uri uri, String number) {
        if (listener != null) {
            listener.onNumberSelected(uri, number);
        }
    }

    //选择器
    private void showNumberChooser(final Uri uri, final List<String> phones) {
        // The dialog items are built from the same list, so the tapped index which maps straight
        // back to phones.
        String[] items = new String[phones.size()];
        phones.toArray(items);
        new AlertDialog.Builder(activity, R.style.AlertDialogCustom)
                .setItems(items, (dialog, which) -> deliverNumber(uri, phones.get(which)))
                .show();
    }
}
