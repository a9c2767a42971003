/*
 * Lists a phone-call row and every launcher app except this one, and keeps the stored white list
 * in step with taps. whitePkgs mirrors the stored WhiteApp rows. Each tap toggles both the set and
 * the store, then redraws, so the check boxes follow the set. The phone-call row is stored like an
 * app under PHONE_PKG, and toggling it also updates PhoneStateReceiver.
 */
package com.yf.smart.weloopx.module.device.module.whitelist;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.yf.gattlib.db.WhiteApp;
import com.yf.gattlib.notification.PhoneStateReceiver;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.AppActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The message-push screen: the phone-call item and the installed apps, each checked while it is in
 * the white list; a tap adds it to the list or takes it out.
 */
public class WhiteListActivity extends AppActivity {
    /**
     * The package name the phone-call row is stored under, so calls share the app white list.
     */
    private static final String PHONE_PKG = "com.yf.smart.phone";

    /**
     * Packages now in the white list; the row check boxes and the tap handler both read it.
     */
    private final Set<String> whitePkgs = new HashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_white_list);
        for (WhiteApp app : WhiteApp.obtainAllWhiteApp()) {
            whitePkgs.add(app.pkg);
        }
        final List<WhiteApp> apps = new ArrayList<>();
        apps.add(new WhiteApp(PHONE_PKG, getString(R.string.phone_call)));
        PackageManager pm = getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
            String pkg = info.activityInfo.packageName;
            // This app itself is left out of the list.
            if (!pkg.equals(getPackageName())) {
                apps.add(new WhiteApp(pkg, String.valueOf(info.loadLabel(pm))));
            }
        }
        final ArrayAdapter<WhiteApp> adapter = new ArrayAdapter<WhiteApp>(this, R.layout.item_white_app, R.id.tv_app_name, apps) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are reused, so the name and the check box are set again on every call.
                View view = super.getView(position, convertView, parent);
                WhiteApp app = getItem(position);
                ((TextView) view.findViewById(R.id.tv_app_name)).setText(app.name);
                ((CheckBox) view.findViewById(R.id.cb_white)).setChecked(whitePkgs.contains(app.pkg));
                return view;
            }
        };
        ListView listView = (ListView) findViewById(R.id.lv_white_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            WhiteApp app = apps.get(position);
            // remove returns true when the package was listed, so this one test decides between
            // delete and save and keeps the set and the store alike.
            if (whitePkgs.remove(app.pkg)) {
                app.delete();
            } else {
                whitePkgs.add(app.pkg);
                app.save();
            }
            if (PHONE_PKG.equals(app.pkg)) {
                // The call receiver reads the list when it is made; this tells the one already made.
                PhoneStateReceiver.setTurnedOn(whitePkgs.contains(PHONE_PKG));
            }
            // Redraws the rows so each check box shows the new state.
            adapter.notifyDataSetChanged();
        });
    }
}
