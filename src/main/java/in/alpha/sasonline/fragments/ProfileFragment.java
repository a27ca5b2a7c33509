/*
 * Shows a profile screen. After the view stub is inflated, declarationMethod looks up every view,
 * appFont sets fonts and click handling, and a stored "dark" theme recolors the text and sections.
 * When the device is online, getProfileDetails sends the stored auth token to the API, then
 * dataMapping and bankDatamapping write the returned fields into the text views. A 401 response
 * clears the default preferences and opens the login screen. Link rows open their own displayed
 * text as a URL, and connectivity changes drive a snackbar whose visibility depends on the shared
 * Utils.isNotConnectedShown flag.
 */
package in.alpha.sasonline.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.material.snackbar.Snackbar;

import in.enrichbroking.hunt.R;
import in.bririlix.ray.ray_mobile.activities.ChangePasswordActivity;
import in.bririlix.ray.ray_mobile.activities.LoginKtActivity;
import in.bririlix.ray.ray_mobile.api.ApiClient;
import in.bririlix.ray.ray_mobile.api.ApiInterface;
import in.bririlix.ray.ray_mobile.app.MyApplication;
import in.bririlix.ray.ray_mobile.fragments.BaseFragment;
import in.bririlix.ray.ray_mobile.network.NetworkChangeReceiver;
import in.bririlix.ray.ray_mobile.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements View.OnClickListener so that one onClick method dispatches every registered row by
 * view id. It implements NetworkChangeReceiverListener so that the application-wide receiver can
 * call onNetworkConnectionChanged once setConnectivityListener(this) has run.
 */
public class ProfileFragment extends BaseFragment  implements View.OnClickListener,NetworkChangeReceiver.NetworkChangeReceiverListener {

    /**
     * Log tag used by the response, parsing and mapping code, so every failure in this fragment is
     * logged under the class's simple name.
     */
    private final String TAG = ProfileFragment.class.getSimpleName();

    /**
     * Points to the private "theme" preferences file and is read only for the "theme" key. It is
     * separate from prefs1, so clearing prefs1 on a 401 leaves the theme choice in place.
     */
    private SharedPreferences prefs = null;
    /**
     * These views fall into three groups. Some are filled from the profile response, some are link
     * rows whose own text serves as the URL in onClick, and the title_ views are only given fonts
     * by appFont.
     */
    private TextView tv_profile_name = null,tv_user_id = null,tv_last_login = null,tv_email = null;
    private TextView tv_phone = null,tv_pan = null,tv_dp_ids = null,tv_bank1 = null,tv_bank2 = null,tv_bank3 = null;
    private TextView tv_branch1 = null, tv_branch2 = null, tv_branch3 = null,tv_acc1 = null, tv_acc2 = null,tv_acc3 = null;
    private TextView tv_enable_products = null, tv_enable_segments = null, tv_enabled_ordertypes = null, tv_nse = null;
    private TextView tv_bse = null, tv_co_op_actions = null, tv_sebi = null, tv_mcx = null, tv_user_manual = null, tv_alpha_web = null;
    private TextView tv_alpha_mobile = null,tv_cal = null, tv_co_op_actions1 = null, title_details = null,title_mail = null;
    private TextView title_phone = null,title_pan = null, title_dp_ids = null, title_bankdetails = null, title_bank1 = null, title_branch1 = null;
    private TextView title_acc1 = null, title_bank2 = null, title_branch2 = null, title_acc2 = null, title_bank3 = null, title_branch3 = null, title_acc3 = null;
    private TextView title_sec = null,title_products = null, title_seg = null, title_ordrtyp = null,title_co_op_actions1 = null;
    private TextView title_nse = null,title_bse = null, title_co_op_actions = null, title_sebi = null, title_mcx = null, title_alpha_web = null;
    private TextView title_alpha_mobile = null,title_user_manual = null,title_cal = null,title_links = null,title_ps = null,title_term = null,title_in_pr_rl = null;
    private TextView tv_ps = null,tv_term = null, tv_in_pr_rl = null,title_live_level = null,tv_live_level = null,title_rp_tamil = null,tv_rp_tamil = null;
    private TextView title_rs_equity = null,tv_rs_equity = null,title_equity = null,tv_equity = null,title_trending_view = null,tv_trending_view = null;
    private TextView title_live_tips = null,tv_live_tips = null,title_kc = null,tv_kc = null,tv_span = null,tv_change_password = null;
    private SharedPreferences.Editor themeEditor;
    private ScrollView scroll_view = null;
    /**
     * Default shared preferences, shared with the rest of the app. They hold "auth_token" for the
     * request, plus "user_name" and "exchanges" for display, and they are wiped entirely on a 401
     * response.
     */
    private SharedPreferences prefs1 = null;
    /**
     * Container made visible only when the banks array has two or more entries; bankDatamapping
     * hides it again before each mapping.
     */
    private LinearLayout bank_detail2 = null;
    /**
     * layout_trans_change_password gets a click listener but is set to GONE at the end of appFont,
     * so it appears only if something else makes it visible again.
     */
    private RelativeLayout layout_change_password = null, layout_trans_change_password;
    /**
     * Holds the most recently built snackbar. It stays null until showSnack first runs, which is
     * why the dismiss calls in onCreateViewAfterViewStubInflated sit inside try/catch blocks.
     */
    private Snackbar snackbar;

    /**
     * Hook called by BaseFragment once its stub is inflated. It inflates this fragment's own stub,
     * binds views, then either loads the profile or shows the offline snackbar, depending on the
     * current connectivity.
     */
    @Override
    protected void onCreateViewAfterViewStubInflated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        // The flag is local and starts false on every call, so the setup block below runs each
        // time this hook runs.
        boolean isInitialized = false;

        if (!isInitialized) {

            prefs1 = PreferenceManager.getDefaultSharedPreferences(getActivity());
            SharedPreferences.Editor editor = prefs1.edit();

            // Registers this fragment with the application so later connectivity changes reach
            // onNetworkConnectionChanged and refresh the snackbar.
            MyApplication.getInstance().setConnectivityListener(this);

            //  Inflate the layout for this fragment
            ViewStub stub = view.findViewById(R.id.stub_import);
            // The stub must be inflated before declarationMethod runs, because every lookup there
            // searches the passed view. Views inside the stub's layout are not found until
            // inflation replaces the stub.
            stub.inflate();

            declarationMethod(view);
        }

        // When online, the flag is cleared and any earlier offline snackbar is dismissed before
        // the request is sent. If no snackbar exists yet, the dismiss call throws, and the empty
        // catch absorbs that.
        if (NetworkChangeReceiver.isConnected()) {
            try {
                Utils.isNotConnectedShown = false;
                snackbar.dismiss();
            }catch (Exception ignored){}
            // requireContext() throws if the fragment is not attached. The context is used to
            // build the API client for this single profile request.
            getProfileDetails(requireContext());
        }else {
            // When offline, no request is made. checkConnection shows the indefinite red snackbar,
            // and the profile fields keep their layout text until a later call of this hook finds
            // the device connected.
            checkConnection();
        }

        if (NetworkChangeReceiver.isConnected()) {
            try {
                Utils.isNotConnectedShown = false;
                snackbar.dismiss();
            }catch (Exception ignored){}
        }

    }

    /**
     * Layout resource this fragment supplies to BaseFragment through the override.
     */
    @Override
    protected int getViewStubLayoutResource() {
        return R.layout.fragment_profile;
    }

    /**
     * Binds every view field, then calls appFont. The order matters, because appFont dereferences
     * those fields for fonts and listeners and would fail on any still-null field. Finally, the
     * stored theme is applied.
     */
    private void declarationMethod(View view) {

        scroll_view = view.findViewById(R.id.scroll_view);
        // Reads the app-level "theme" file through the application context, so the lookup does not
        // depend on the activity's own preferences.
        prefs = getActivity().getApplicationContext().getSharedPreferences("theme", Context.MODE_PRIVATE);
        themeEditor = prefs.edit();

        tv_nse = view.findViewById(R.id.tv_nse);
        tv_cal = view.findViewById(R.id.tv_cal);
        title_cal = view.findViewById(R.id.title_cal);
        tv_bse = view.findViewById(R.id.tv_bse);
        tv_co_op_actions = view.findViewById(R.id.tv_co_op_actions);
        tv_sebi = view.findViewById(R.id.tv_sebi);
        tv_mcx = view.findViewById(R.id.tv_mcx);
        tv_user_manual = view.findViewById(R.id.tv_user_manual);
        tv_alpha_web = view.findViewById(R.id.tv_alpha_web);
        tv_alpha_mobile = view.findViewById(R.id.tv_alpha_mobile);
        tv_co_op_actions1 = view.findViewById(R.id.tv_co_op_actions1);
        title_ps = view.findViewById(R.id.title_ps);
        tv_ps = view.findViewById(R.id.tv_ps);
        tv_term = view.findViewById(R.id.tv_term);
        title_term = view.findViewById(R.id.title_term);
        title_in_pr_rl = view.findViewById(R.id.title_in_pr_rl);
        tv_in_pr_rl = view.findViewById(R.id.tv_in_pr_rl);

        tv_profile_name = view.findViewById(R.id.tv_profile_name);
        tv_change_password = view.findViewById(R.id.tv_change_password);

        // Kept as a local variable because it is only styled or referenced here; the clickable
        // element for that row is layout_trans_change_password.
        TextView tv_trans_change_password = view.findViewById(R.id.tv_trans_change_password);

        tv_user_id = view.findViewById(R.id.tv_user_id);
        tv_last_login = view.findViewById(R.id.tv_last_login);
        tv_email = view.findViewById(R.id.tv_email);
        tv_phone = view.findViewById(R.id.tv_phone);
        tv_pan = view.findViewById(R.id.tv_pan);
        tv_dp_ids = view.findViewById(R.id.tv_dp_ids);
        tv_bank1 = view.findViewById(R.id.tv_bank1);
        tv_bank2 = view.findViewById(R.id.tv_bank2);
        tv_bank3 = view.findViewById(R.id.tv_bank3);
        tv_branch1 = view.findViewById(R.id.tv_branch1);
        tv_branch2 = view.findViewById(R.id.tv_branch2);
        tv_branch3 = view.findViewById(R.id.tv_branch3);
        tv_acc1 = view.findViewById(R.id.tv_acc1);
        tv_acc2 = view.findViewById(R.id.tv_acc2);
        tv_acc3 = view.findViewById(R.id.tv_acc3);
        tv_enable_products = view.findViewById(R.id.tv_enable_products);
        tv_enable_segments = view.findViewById(R.id.tv_enable_segments);
        tv_enabled_ordertypes = view.findViewById(R.id.tv_enabled_ordertypes);

        bank_detail2 = view.findViewById(R.id.bank_detail2);
        layout_change_password = view.findViewById(R.id.layout_change_password);
        layout_trans_change_password = view.findViewById(R.id.layout_trans_change_password);

        title_links = view.findViewById(R.id.title_links);
        title_nse = view.findViewById(R.id.title_nse);
        title_cal = view.findViewById(R.id.title_cal);
        title_bse = view.findViewById(R.id.title_bse);
        title_co_op_actions = view.findViewById(R.id.title_co_op_actions);
        title_sebi = view.findViewById(R.id.title_sebi);
        title_mcx = view.findViewById(R.id.title_mcx);
        title_alpha_web = view.findViewById(R.id.title_alpha_web);
        title_alpha_mobile = view.findViewById(R.id.title_alpha_mobile);
        title_user_manual = view.findViewById(R.id.title_user_manual);
        title_co_op_actions1 = view.findViewById(R.id.title_co_op_actions1);
        title_details = view.findViewById(R.id.title_details);
        title_mail = view.findViewById(R.id.title_mail);
        title_phone = view.findViewById(R.id.title_phone);
        title_pan = view.findViewById(R.id.title_pan);
        title_dp_ids = view.findViewById(R.id.title_dp_ids);
        title_bankdetails = view.findViewById(R.id.title_bankdetails);
        title_bank1 = view.findViewById(R.id.title_bank1);
        title_acc1 = view.findViewById(R.id.title_acc1);
        title_branch1 = view.findViewById(R.id.title_branch1);
        title_bank2 = view.findViewById(R.id.title_bank2);
        title_branch2 = view.findViewById(R.id.title_branch2);
        title_acc2 = view.findViewById(R.id.title_acc2);
        title_bank3 = view.findViewById(R.id.title_bank3);
        title_branch3 = view.findViewById(R.id.title_branch3);
        title_acc3 = view.findViewById(R.id.title_acc3);
        title_sec = view.findViewById(R.id.title_sec);
        title_products = view.findViewById(R.id.title_products);
        title_seg = view.findViewById(R.id.title_seg);
        title_ordrtyp = view.findViewById(R.id.title_ordrtyp);

        title_live_level = view.findViewById(R.id.title_live_level);
        tv_live_level = view.findViewById(R.id.tv_live_level);
        title_rp_tamil = view.findViewById(R.id.title_rp_tamil);
        tv_rp_tamil = view.findViewById(R.id.tv_rp_tamil);
        title_rs_equity = view.findViewById(R.id.title_rs_equity);
        tv_rs_equity = view.findViewById(R.id.tv_rs_equity);
        title_equity = view.findViewById(R.id.title_equity);
        tv_equity = view.findViewById(R.id.tv_equity);
        title_trending_view = view.findViewById(R.id.title_trending_view);
        tv_trending_view = view.findViewById(R.id.tv_trending_view);
        title_live_tips = view.findViewById(R.id.title_live_tips);
        tv_live_tips = view.findViewById(R.id.tv_live_tips);
        title_kc = view.findViewById(R.id.title_kc);
        tv_kc = view.findViewById(R.id.tv_kc);
        tv_span = view.findViewById(R.id.tv_span_);

        // Runs after all lookups above. Moving it earlier would hand null views to the Utils font
        // helpers and the setOnClickListener calls.
        appFont();

        // If the key is missing, the given default is returned. That value, like "light" or any
        // other string, matches no recoloring branch, so the colors stay as laid out.
        String theme = prefs.getString("theme", "");

        // Only "dark" changes anything. It sets the value and link text to light_smoke, gives the
        // three sections and the change-password row the colorPrimaryLight background, and tints
        // the change-password icon. "light" and every other value break out unchanged.
        switch (theme) {
            case "dark":
                tv_profile_name.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_smoke));
                tv_user_id.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_smoke));
                tv_last_login.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_smoke));
                tv_email.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_smoke));
                tv_phone.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_smoke));
                tv_pan.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_smoke));
                tv_dp_ids.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_smoke));
                tv_live_level.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_smoke));
                tv_rp_tamil.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_smoke));
                tv_rs_equity.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_smoke));
                tv_equity.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_smoke));
                tv_trending_view.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_smoke));
                tv_live_tips.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_smoke));
                tv_kc.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_smoke));
                tv_span.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_smoke));

                ((TextView) view.findViewById(R.id.tv_nse)).setTextColor(ContextCompat.getColor(getActivity(), R.color.light_smoke));
                ((TextView) view.findViewById(R.id.tv_bse)).setTextColor(ContextCompat.getColor(getActivity(), R.color.light_smoke));
                ((TextView) view.findViewById(R.id.tv_co_op_actions1)).setTextColor(ContextCompat.getColor(getActivity(), R.color.light_smoke));
                ((TextView) view.findViewById(R.id.tv_co_op_actions)).setTextColor(ContextCompat.getColor(getActivity(), R.color.light_smoke));
                ((TextView) view.findViewById(R.id.tv_sebi)).setTextColor(ContextCompat.getColor(getActivity(), R.color.light_smoke));
                ((TextView) view.findViewById(R.id.tv_mcx)).setTextColor(ContextCompat.getColor(getActivity(), R.color.light_smoke));
                ((TextView) view.findViewById(R.id.tv_cal)).setTextColor(ContextCompat.getColor(getActivity(), R.color.light_smoke));
                tv_enable_products.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_smoke));
                tv_enable_segments.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_smoke));
                tv_enabled_ordertypes.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_smoke));
                // The section backgrounds are looked up by id here rather than kept in fields,
                // because they are touched only once, for the dark theme.
                layout_change_password.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimaryLight));
                view.findViewById(R.id.ll_enabled_sections).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimaryLight));
                view.findViewById(R.id.ll_personal_details).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimaryLight));
                view.findViewById(R.id.ll_links).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimaryLight));

                ((ImageView) view.findViewById(R.id.iv_change_password)).setColorFilter(ContextCompat.getColor(getActivity(), R.color.light_smoke));

                break;
            case "light":
                break;
            default:
        }

    }

    /**
     * Besides fonts, this method registers the fragment as click listener for every link row and
     * both password rows. It then hides the second password row, so a maintainer adding a new link
     * must add both the listener here and a case in onClick.
     */
    private void appFont() {

        // appfontTitle is used for headings such as the name, the user id and the section titles,
        // while appfont is used for ordinary value and label text.
        Utils.appfontTitle(tv_change_password, getActivity());
        Utils.appfontTitle(tv_profile_name, getActivity());
        Utils.appfontTitle(tv_user_id, getActivity());
        Utils.appfont(tv_last_login, getActivity());
        Utils.appfont(tv_email, getActivity());
        Utils.appfont(tv_phone, getActivity());
        Utils.appfont(tv_pan, getActivity());
        Utils.appfont(tv_dp_ids, getActivity());
        Utils.appfont(tv_bank1, getActivity());
        Utils.appfont(tv_bank2, getActivity());
        Utils.appfont(tv_bank3, getActivity());
        Utils.appfont(tv_branch1, getActivity());
        Utils.appfont(tv_branch2, getActivity());
        Utils.appfont(tv_branch3, getActivity());
        Utils.appfont(tv_acc1, getActivity());
        Utils.appfont(tv_acc2, getActivity());
        Utils.appfont(tv_acc3, getActivity());
        Utils.appfont(tv_enable_products, getActivity());
        Utils.appfont(tv_enable_segments, getActivity());
        Utils.appfont(tv_enabled_ordertypes, getActivity());
        Utils.appfont(tv_co_op_actions1, getActivity());
        Utils.appfont(title_ps, getActivity());
        Utils.appfont(title_in_pr_rl, getActivity());
        Utils.appfont(title_term, getActivity());
        Utils.appfont(tv_ps, getActivity());
        Utils.appfont(tv_term, getActivity());
        Utils.appfont(tv_in_pr_rl, getActivity());
        Utils.appfont(tv_nse, getActivity());
        Utils.appfont(tv_cal, getActivity());
        Utils.appfont(tv_bse, getActivity());
        Utils.appfont(tv_co_op_actions, getActivity());
        Utils.appfont(tv_sebi, getActivity());
        Utils.appfont(tv_mcx, getActivity());
        Utils.appfont(tv_user_manual, getActivity());
        Utils.appfont(tv_alpha_web, getActivity());
        Utils.appfont(tv_alpha_mobile, getActivity());
        Utils.appfont(title_co_op_actions1, getActivity());

        Utils.appfontTitle(title_links, getActivity());
        Utils.appfontTitle(title_details, getActivity());
        Utils.appfont(title_mail, getActivity());
        Utils.appfont(title_phone, getActivity());
        Utils.appfont(title_pan, getActivity());
        Utils.appfont(title_dp_ids, getActivity());
        Utils.appfontTitle(title_bankdetails, getActivity());
        Utils.appfont(title_bank1, getActivity());
        Utils.appfont(title_branch1, getActivity());
        Utils.appfont(title_acc1, getActivity());
        Utils.appfont(title_bank2, getActivity());
        Utils.appfont(title_branch2, getActivity());
        Utils.appfont(title_acc2, getActivity());
        Utils.appfont(title_bank3, getActivity());
        Utils.appfont(title_branch3, getActivity());
        Utils.appfont(title_acc3, getActivity());
        Utils.appfontTitle(title_sec, getActivity());
        Utils.appfont(title_products, getActivity());
        Utils.appfont(title_seg, getActivity());
        Utils.appfont(title_ordrtyp, getActivity());
        Utils.appfont(title_cal, getActivity());
        Utils.appfont(title_bse, getActivity());
        Utils.appfont(title_co_op_actions, getActivity());
        Utils.appfont(title_sebi, getActivity());
        Utils.appfont(title_mcx, getActivity());
        Utils.appfont(title_alpha_web, getActivity());
        Utils.appfont(title_alpha_mobile, getActivity());
        Utils.appfont(title_user_manual, getActivity());
        Utils.appfont(title_nse, getActivity());

        Utils.appfont(title_live_level, getActivity());
        Utils.appfont(tv_live_level, getActivity());
        Utils.appfont(title_rp_tamil, getActivity());
        Utils.appfont(tv_rp_tamil, getActivity());
        Utils.appfont(title_rs_equity, getActivity());
        Utils.appfont(tv_rs_equity, getActivity());
        Utils.appfont(title_equity, getActivity());
        Utils.appfont(tv_equity, getActivity());
        Utils.appfont(title_trending_view, getActivity());
        Utils.appfont(tv_trending_view, getActivity());
        Utils.appfont(title_live_tips, getActivity());
        Utils.appfont(tv_live_tips, getActivity());
        Utils.appfont(title_kc, getActivity());
        Utils.appfont(tv_kc, getActivity());
        Utils.appfont(tv_span, getActivity());

        // Each registration below has a matching case in onClick. A view registered here without a
        // case is silently ignored by the switch.
        layout_change_password.setOnClickListener(this);
        layout_trans_change_password.setOnClickListener(this);
        tv_co_op_actions1.setOnClickListener(this);
        tv_nse.setOnClickListener(this);
        tv_bse.setOnClickListener(this);
        tv_cal.setOnClickListener(this);
        tv_co_op_actions.setOnClickListener(this);
        tv_sebi.setOnClickListener(this);
        tv_mcx.setOnClickListener(this);
        tv_user_manual.setOnClickListener(this);
        tv_alpha_web.setOnClickListener(this);
        tv_alpha_mobile.setOnClickListener(this);
        tv_in_pr_rl.setOnClickListener(this);
        tv_term.setOnClickListener(this);
        tv_ps.setOnClickListener(this);
        tv_live_level.setOnClickListener(this);
        tv_rp_tamil.setOnClickListener(this);
        tv_rs_equity.setOnClickListener(this);
        tv_equity.setOnClickListener(this);
        tv_trending_view.setOnClickListener(this);
        tv_live_tips.setOnClickListener(this);
        tv_kc.setOnClickListener(this);
        tv_span.setOnClickListener(this);

        // The hidden row cannot be tapped while it is GONE, so its onClick branch only runs if
        // other code shows the row again.
        layout_trans_change_password.setVisibility(View.GONE);
    }

   /**
    * Dispatches on the clicked view's id. The two password rows open ChangePasswordActivity, and
    * every other case passes the tapped view's current text to openBrowser, so the URL opened is
    * whatever text that view displays.
    */
   @Override
    public  void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_change_password:
                Intent changepwd = new Intent(getActivity(), ChangePasswordActivity.class);
                // The "type" extra tells ChangePasswordActivity which form to use: 0 here for the
                // layout_change_password row, and 1 below for the transaction row.
                changepwd.putExtra("type",0);
                getActivity().startActivity(changepwd);
                break;

            case R.id.layout_trans_change_password:
                Intent transChangePwd = new Intent(getActivity(), ChangePasswordActivity.class);
                transChangePwd.putExtra("type",1);
                getActivity().startActivity(transChangePwd);
                break;

            // All link cases follow the same pattern. For example, if tv_nse displays a web
            // address, tapping it parses exactly that string as the Intent data.
            case R.id.tv_co_op_actions1:
                openBrowser(tv_co_op_actions1.getText().toString());
                break;

            case R.id.tv_nse:
                openBrowser(tv_nse.getText().toString());
                break;

            case R.id.tv_cal:
                openBrowser(tv_cal.getText().toString());
                break;

            case R.id.tv_bse:
                openBrowser(tv_bse.getText().toString());
                break;

            case R.id.tv_co_op_actions:
                openBrowser(tv_co_op_actions.getText().toString());
                break;

            case R.id.tv_sebi:
                openBrowser(tv_sebi.getText().toString());
                break;

            case R.id.tv_mcx:
                openBrowser(tv_mcx.getText().toString());
                break;

            case R.id.tv_user_manual:
                openBrowser(tv_user_manual.getText().toString());
                break;

            case  R.id.tv_alpha_web:
                openBrowser(tv_alpha_web.getText().toString());
                break;

            case R.id.tv_alpha_mobile:
                openBrowser(tv_alpha_mobile.getText().toString());
                break;

            case R.id.tv_in_pr_rl:
                openBrowser(tv_in_pr_rl.getText().toString());
                break;

            case R.id.tv_term:
                openBrowser(tv_term.getText().toString());
                break;

            case R.id.tv_ps:
                openBrowser(tv_ps.getText().toString());
                break;

            case R.id.tv_live_level:
                openBrowser(tv_live_level.getText().toString());
                break;

            case R.id.tv_rp_tamil:
                openBrowser(tv_rp_tamil.getText().toString());
                break;

            case R.id.tv_rs_equity:
                openBrowser(tv_rs_equity.getText().toString());
                break;

            case R.id.tv_equity:
                openBrowser(tv_equity.getText().toString());
                break;

            case R.id.tv_trending_view:
                openBrowser(tv_trending_view.getText().toString());
                break;

            case R.id.tv_live_tips:
                openBrowser(tv_live_tips.getText().toString());
                break;

            case R.id.tv_kc:
                openBrowser(tv_kc.getText().toString());
                break;

            case R.id.tv_span_:
                openBrowser(tv_span.getText().toString());
                break;

        }
    }

    /**
     * Builds an ACTION_VIEW Intent from the raw string through Uri.parse and leaves the choice of
     * handler to the system. No scheme is added, so text without one is passed through as is.
     */
    private void openBrowser(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }


    /**
     * Sends the profile request asynchronously. The response is handled in the callback below,
     * which runs after the fragment may already have changed state; that is why the UI calls there
     * are wrapped in try/catch.
     */
    private void getProfileDetails(Context con) {

        // The first argument is the content type, and the second is the token saved in the default
        // preferences. If no token is stored, the given default is sent in its place.
        Call<JsonNode> getProfData = ApiClient.getClient(con).create(ApiInterface.class).getProfileData("application/json",prefs1.getString("auth_token",""));
        getProfData.enqueue(new Callback<JsonNode>() {
            @Override
            public void onResponse(@NonNull Call<JsonNode> call,@NonNull  Response<JsonNode> response) {
                Log.e(TAG,""+response);
                // Only HTTP 200 is parsed; every other code, including other 2xx values, goes to
                // the error branch.
                if(response.code()==200) {
                    try {
                        // The Jackson JsonNode body is converted to text and re-parsed as an
                        // org.json object, so the mapping methods work with JSONObject and
                        // JSONArray. A null body makes toString() throw, and that is logged below.
                        JSONObject jObj = new JSONObject(response.body().toString());
                        // Requires a "status" field equal to "success", ignoring case. For
                        // example, "SUCCESS" passes, while a 200 reply with status "failed" is
                        // silently ignored and leaves the screen unchanged.
                        if (jObj.has("status") && jObj.getString("status").equalsIgnoreCase("success")) {
                            JSONObject jData = jObj.getJSONObject("data");
                            dataMapping(jData);
                        }
                    }
                    catch (Exception e) {
                        Log.e(TAG,String.valueOf(e));
                    }
                }
                else {
                    int status_code = response.code();
                    try {
                        // A 401 logs the user out. It clears every default preference, including
                        // the auth token, user name and exchanges, then clears Utils' static
                        // state, opens LoginKtActivity and finishes the host activity so back does
                        // not return here.
                        if(status_code == 401) {
                            SharedPreferences.Editor editor = prefs1.edit();
                            editor.clear();
                            editor.apply();
                            try {
                                // The toast has its own try block so that a detached fragment,
                                // where getString throws, still reaches the logout steps below.
                                Toast.makeText(getActivity(), getString(R.string.logout_reason), Toast.LENGTH_SHORT).show();
                            }catch (Exception ignore){ }
                            Utils.deleteStaticValues();
                            Intent loginActivity = new Intent(getActivity(), LoginKtActivity.class);
                            startActivity(loginActivity);
                            getActivity().finish(); }
                        else {
                            // Any other non-200 code only shows a toast. The outer catch absorbs
                            // failures when the fragment is no longer attached.
                            Toast.makeText(getActivity(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                        }
                    }
                    catch (Exception ignored) {}
                }
            }

            // Called for transport failures such as no connection or timeouts. It shows the same
            // generic toast, and the catch covers the case where the fragment is detached and
            // getString or getActivity fails.
            @Override
            public void onFailure(@NonNull Call<JsonNode> call,@NonNull  Throwable t) {
                try {
                    Toast.makeText(getActivity(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                }
                catch (Exception ignored) {}
            }
        });


    }

    /**
     * Writes fields in a fixed order inside one try block. If a key is missing, getString throws
     * and every later field is skipped; for example, a response without "pan_number" leaves the dp
     * ids, banks and segments unset.
     */
    private void dataMapping(JSONObject jData) {
        try {
            // The name comes from the default preferences, not from the response, so it is blank
            // if "user_name" was never stored.
            tv_profile_name.setText(prefs1.getString("user_name",""));
            tv_user_id.setText(jData.getString("login_id"));
            tv_email.setText(jData.getString("email_address"));
            tv_pan.setText(jData.getString("pan_number"));
            // The dp_ids array is shown joined with commas; for example, two ids "A" and "B"
            // appear as "A,B".
            tv_dp_ids.setText(jsonArrayToString(jData.getJSONArray("dp_ids")));
            bankDatamapping(jData.getJSONArray("banks"));
            // Segments come from the "exchanges" preference, not the response. It must hold a JSON
            // array string; if the value is absent or malformed, the JSONArray constructor throws
            // and the catch logs it.
            tv_enable_segments.setText(jsonArrayToString(new JSONArray(prefs1.getString("exchanges",""))));
        }
        catch (Exception e) {
            Log.e(TAG,String.valueOf(e));
        }
    }

    /**
     * Chooses how many bank rows to fill from the array length. One entry fills the first row
     * only, two fill rows one and two, and three or more fill all three, ignoring entries past
     * index 2.
     */
    private void bankDatamapping(JSONArray banks) {
        // Hidden first, so a single-bank response leaves the second container closed even if an
        // earlier mapping had opened it.
        bank_detail2.setVisibility(View.GONE);
        try {

            if(banks.length()==1) {
                tv_bank1.setText(banks.getJSONObject(0).getString("bank_name"));
                tv_branch1.setText(banks.getJSONObject(0).getString("branch_name"));
                tv_acc1.setText(banks.getJSONObject(0).getString("account_id"));
            }
            else if(banks.length()==2) {
                tv_bank1.setText(banks.getJSONObject(0).getString("bank_name"));
                tv_branch1.setText(banks.getJSONObject(0).getString("branch_name"));
                tv_acc1.setText(banks.getJSONObject(0).getString("account_id"));
                tv_bank2.setText(banks.getJSONObject(1).getString("bank_name"));
                tv_branch2.setText(banks.getJSONObject(1).getString("branch_name"));
                tv_acc2.setText(banks.getJSONObject(1).getString("account_id"));
                bank_detail2.setVisibility(View.VISIBLE);
            }
            else {
                tv_bank1.setText(banks.getJSONObject(0).getString("bank_name"));
                tv_branch1.setText(banks.getJSONObject(0).getString("branch_name"));
                tv_acc1.setText(banks.getJSONObject(0).getString("account_id"));
                tv_bank2.setText(banks.getJSONObject(1).getString("bank_name"));
                tv_branch2.setText(banks.getJSONObject(1).getString("branch_name"));
                tv_acc2.setText(banks.getJSONObject(1).getString("account_id"));
                tv_bank3.setText(banks.getJSONObject(2).getString("bank_name"));
                tv_branch3.setText(banks.getJSONObject(2).getString("branch_name"));
                tv_acc3.setText(banks.getJSONObject(2).getString("account_id"));
                bank_detail2.setVisibility(View.VISIBLE);
            }

        }
        catch (Exception e) {
            Log.e(TAG,String.valueOf(e));
        }
    }

    /**
     * Joins the array's elements with commas and no spaces. A null or empty array gives an empty
     * string.
     */
    private static String jsonArrayToString(JSONArray jsonArray) {
        List<String> list = new ArrayList<>();
        if (jsonArray != null) {
            try {
                // getString converts non-string elements to text. If an element read fails, the
                // loop stops, and only the elements collected so far are joined.
                for (int i=0;i<jsonArray.length();i++){
                    list.add(jsonArray.getString(i));
                }
            }
            catch (Exception ignored) {}
        }
        return TextUtils.join(",", list);
    }

    /**
     * Called by NetworkChangeReceiver after setConnectivityListener registration. It only updates
     * the snackbar and does not reload the profile; a reload happens on the next call of
     * onCreateViewAfterViewStubInflated.
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        showSnack(isConnected);
    }
    /**
     * Reads the current state once and shows the matching snackbar. The RETRY action uses it to
     * rebuild the offline snackbar.
     */
    private void checkConnection() {
        boolean isConnected = NetworkChangeReceiver.isConnected();
        showSnack(isConnected);
    }
    /**
     * Builds either a red, indefinite "no internet" snackbar with RETRY, or a short green
     * "internet" one. Because the connected message shows only when Utils.isNotConnectedShown is
     * true, the green bar appears only after an offline bar has raised the flag.
     */
    private void showSnack(boolean isConnected) {
        try {
            String message;

            if (isConnected) {
                message =  getActivity().getResources().getString(R.string.internet);
            } else {
                message =  getActivity().getResources().getString(R.string.no_internet);
            }

            // The branch is chosen by comparing the message text with the no_internet string,
            // ignoring case, rather than by testing isConnected directly.
            if( message.equalsIgnoreCase(getResources().getString(R.string.no_internet))) {

                // Raising the shared flag here is what later lets the green snackbar show.
                // onCreateViewAfterViewStubInflated clears the flag again when it finds the device
                // connected.
                Utils.isNotConnectedShown = true;
                // It is anchored to the activity's scroll_view through getActivity(). If the
                // activity is gone or has no such view, make throws, and the outer catch drops the
                // snackbar.
                snackbar = Snackbar.make(getActivity().findViewById(R.id.scroll_view), message, Snackbar.LENGTH_INDEFINITE);
                View sbView = snackbar.getView();
                sbView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.red));
                // Tapping RETRY dismisses the bar, as the Material Snackbar does after an action.
                // If still offline, checkConnection builds and shows a fresh indefinite bar; if
                // online, nothing further is shown here.
                snackbar.setAction("RETRY", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(!NetworkChangeReceiver.isConnected()){
                            checkConnection();
                        }
                    }
                });
                snackbar.setActionTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            }else{
                // LENGTH_SHORT lets the connected message dismiss itself, unlike the indefinite
                // offline bar, which waits for RETRY or a dismiss call.
                snackbar = Snackbar.make(getActivity().findViewById(R.id.scroll_view), message, Snackbar.LENGTH_SHORT);
                View sbView = snackbar.getView();
                sbView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.textColorGreen));
            }

            // This runs for both branches. It forces the message text to white so it stays
            // readable on both the red and the green backgrounds.
            View sbView = snackbar.getView();
            TextView textView = sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);


            // The "back online" message only shows after a "no internet" message was shown
            if(Utils.isNotConnectedShown){
                // The snackbar is built even when the flag is false, but it is only displayed
                // here, and it replaces the field so later dismiss calls target it.
                snackbar.show();
            }

        }catch (Exception ignored){}
    }

}
