/*
 * Shows a screen for the phone number passed in the "number" extra: it reads every name and number
 * from the device's phone contacts and checks whether the number matches any of them. On a match
 * it shows the important-contact text, otherwise a prompt to add the number to the address book,
 * along with the number itself, a native ad and a banner. The close image and the back key both
 * lead to AllActivity.
 */
package com.fensavik.zoolother.otheractivity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fensavik.zoolother.ResourceIds;
import com.fensavik.zoolother.ad.AdManager;
import com.fensavik.zoolother.ads.BannerAdCache;
import com.fensavik.zoolother.model.Contact;
import com.fensavik.zoolother.base.AppActivity;
import com.fensavik.zoolother.base.BaseApplication;

import java.util.ArrayList;
import java.util.List;

public class RenActivity extends AppActivity {

    private ImageView closeImage;
    private RelativeLayout adLayout, adLayout16;
    private TextView introText, numberText;

    private void bindViews() {
        closeImage = findViewById(ResourceIds.id.img_off);
        adLayout = findViewById(ResourceIds.id.relative_advertisement);
        introText = findViewById(ResourceIds.id.text_introduce);
        numberText = findViewById(ResourceIds.id.text_number);
        adLayout16 = findViewById(ResourceIds.id.relative_ad_16);
    }

    /**
     * Each phone row becomes one Contact, so a person with two numbers yields two entries. Any
     * exception, such as a null cursor or denied contacts access, is logged and the list gathered
     * so far is returned, possibly empty.
     */
    public List<Contact> loadContacts(Context context) {
        List<Contact> result = new ArrayList<Contact>();
        // 获取手机通讯录联系人姓名和电话
        try {
            String[] projection = new String[]{
                    Phone.DISPLAY_NAME, Phone.NUMBER};
            Cursor cursor = getContentResolver().query(Phone.CONTENT_URI, projection, null, null, null);
            Log.v("xq_msg", "1111");
            int size = cursor.getCount();
            for (int i = 0; i < size; i++) {
                Log.v("xq_msg", "2222");
                // Rows are visited by index from 0 to getCount() - 1, in the order the query
                // returned them.
                cursor.moveToPosition(i);
                int nameColumn = cursor.getColumnIndex(Phone.DISPLAY_NAME);
                int numberColumn = cursor.getColumnIndex(Phone.NUMBER);
                String name = cursor.getString(nameColumn);
                String number = cursor.getString(numberColumn);
                Contact contact = new Contact(name, number);
                result.add(contact);
            }
            cursor.close();
        } catch (Exception e) {
            Log.v("xq_msg", "3333");
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the superclass handling, AllActivity is started so that going back lands on the
        // app grid.
        Intent intent = new Intent(RenActivity.this, AllActivity.class);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceIds.LayoutIds.activity_msm);
        bindViews();
        // The contacts are read synchronously here, on the thread running onCreate.
        List<Contact> list = loadContacts(this);
        String introduction = "";
        // The "number" extra is compared with each contact's number with its spaces removed,
        // matching when either contains the other. For example, number "138 0000 1111" becomes
        // "13800001111" and matches that extra. An empty extra or empty number never matches.
        for (int i = 0; i < list.size(); i++) {
            if (getIntent() != null) {
                // Only spaces are stripped, so "138-0000" still does not match an extra of
                // "1380000".
                String contactNumber = list.get(i).getNumber().replaceAll(" ", "");
                if (!TextUtils.isEmpty(getIntent().getStringExtra("number")) && !TextUtils.isEmpty(contactNumber)) {
                    if (getIntent().getStringExtra("number").contains(contactNumber)
                            || contactNumber.contains(getIntent().getStringExtra("number"))) {
                        // The loop keeps going after a match, but later non-matching contacts
                        // never clear the text already set.
                        introduction = getResources().getString(ResourceIds.string.important_contact_person);
                    }
                }
            }
        }
        // Stays empty when the contact list is empty, the extra is missing, or no number matched.
        if (TextUtils.isEmpty(introduction)) {
            introText.setText(getResources().getString(ResourceIds.string.please_add_to_the_address_book));
            Log.v("xq_hhh", "hhh7");
        } else {
            introText.setText(introduction);
            Log.v("xq_hhh", "hhh8");
        }
        // Ad failures are swallowed so the rest of the screen is still set up.
        try {
            AdManager.getInstance().showNative(BaseApplication.appContext, adLayout, 1, "");
            BannerAdCache.getInstance().showBanner(BaseApplication.appContext,
                    adLayout16);
        } catch (Exception e) {
        }

        if (getIntent() != null) {
            // With no "number" extra, setText receives null and the view shows empty text.
            numberText.setText(getIntent().getStringExtra("number"));
        }
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the back key, closing explicitly finishes this screen after starting
                // AllActivity.
                Intent intent = new Intent(RenActivity.this, AllActivity.class);
                startActivity(intent);
                finish();
            }
        });
        Log.v("xq_hhh", "hhh11");
    }
}
