/*
 * Shows a signed-in user's profile screen. Once the base fragment has inflated this layout, it
 * inflates a nested stub, binds dozens of text views, and applies fonts, a dark palette and click
 * handlers. When the network receiver reports a connection, it then requests profile data through
 * Retrofit. A response whose status is "success" fills the login, contact, DP id, bank and segment
 * fields, while a 401 wipes the default preferences and returns to the login activity. Tapping a
 * link row hands that row's own text to the system as a URI to view, and connectivity changes from
 * the application-wide listener raise a red persistent or green brief snackbar anchored on the
 * scroll view.
 */
package in.bririlix.ray.ray_mobile.fragments;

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

import androidx.core.content.ContextCompat;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.material.snackbar.Snackbar;

import in.bririlix.ray.ray_mobile.R;
import in.bririlix.ray.ray_mobile.activities.ChangePasswordActivity;
import in.bririlix.ray.ray_mobile.activities.LoginKtActivity;
import in.bririlix.ray.ray_mobile.api.ApiClient;
import in.bririlix.ray.ray_mobile.api.ApiInterface;
import in.bririlix.ray.ray_mobile.app.MyApplication;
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
 * One instance serves as the click listener for every link and password row. It is also registered
 * as the application's connectivity listener, so onNetworkConnectionChanged can run whenever the
 * receiver reports a change while that registration holds.
 */
public class ProfileFragment extends BaseFragment implements View.OnClickListener, NetworkChangeReceiver.NetworkChangeReceiverListener {
    private final String TAG = ProfileFragment.class.getSimpleName();
    /**
     * Default shared preferences, assigned before getProfileDetails runs because the request,
     * dataMapping and the 401 branch all read or clear it: auth_token, user_name and exchanges
     * come from here.
     */
    private SharedPreferences prefs1 = null;
    /**
     * tv_ fields hold values and title_ fields hold their labels. Link values double as targets,
     * because onClick parses a link view's displayed text as a URI, so that text must be a
     * complete address with a scheme.
     */
    private TextView tv_profile_name = null,
            tv_user_id = null,
            tv_last_login = null,
            tv_email = null,
            tv_phone = null,
            tv_pan = null,
            tv_dp_ids = null,
            tv_bank1 = null,
            tv_bank2 = null,
            tv_bank3 = null,
            tv_branch1 = null,
            tv_branch2 = null,
            tv_branch3 = null,
            tv_acc1 = null,
            tv_acc2 = null,
            tv_acc3 = null,
            tv_enable_products = null,
            tv_enable_segments = null,
            tv_enabled_ordertypes = null,
            tv_nse = null,
            tv_bse = null,
            tv_co_op_actions = null,
            tv_sebi = null,
            tv_mcx = null,
            tv_user_manual = null,
            tv_alpha_web = null,
            tv_alpha_mobile = null,
            tv_cal = null,
            tv_span_ = null,
            tv_kc = null,
            tv_live_tips = null,
            tv_trending_view = null,
            tv_equity = null,
            tv_rs_equity = null,
            tv_rp_tamil = null,
            tv_live_level = null,
            tv_co_op_actions1 = null,
            title_details = null,
            title_live_level = null,
            title_rp_tamil = null,
            title_rs_equity = null,
            title_equity = null,
            title_trending_view = null,
            title_live_tips = null,
            title_kc = null,
            title_span_ = null,
            title_mail = null, title_phone = null, title_pan = null, title_dp_ids = null, title_bankdetails = null, title_bank1 = null, title_branch1 = null, title_acc1 = null,
            title_bank2 = null, title_branch2 = null, title_acc2 = null, title_bank3 = null, title_branch3 = null, title_acc3 = null, title_sec = null, title_products = null, title_seg = null, title_ordrtyp = null,
            title_co_op_actions1 = null,
            title_nse = null,
            title_bse = null,
            title_co_op_actions = null,
            title_sebi = null,
            title_mcx = null,
            title_alpha_web = null,
            title_alpha_mobile = null,
            title_user_manual = null,
            title_cal = null, title_links = null, title_ps = null, title_term = null, title_in_pr_rl = null, tv_ps = null, tv_term = null, tv_in_pr_rl = null, tv_change_password = null;

    /**
     * Private preferences file named "theme"; its "theme" key is read once in declarationMethod to
     * choose between the dark recolouring and the layout's own colours.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor themeEditor;
    private ScrollView scroll_view = null;
    /**
     * bank_detail2 is hidden at the start of every bankDatamapping call and made visible only
     * after two or more bank entries have been written.
     */
    private LinearLayout bank_detail2 = null, ll_enabled_sections = null, ll_personal_details = null;
    /**
     * The first row opens password change with type 0; the second is hidden at the end of appFont
     * but still has a listener and would send type 1.
     */
    private RelativeLayout layout_change_password = null,layout_trans_change_password = null;
    /**
     * Last snackbar built by showSnack. It stays null until showSnack has run once, which is why
     * the dismiss calls in onCreateViewAfterViewStubInflated sit inside try blocks that swallow
     * the resulting exception.
     */
    private Snackbar snackbar;


    /**
     * Supplies fragment_profile as the layout the base fragment places in its view stub before
     * calling onCreateViewAfterViewStubInflated.
     */
    @Override
    protected int getViewStubLayoutResource() {
        return R.layout.fragment_profile;
    }

    /**
     * The order here matters: preferences must be assigned before getProfileDetails reads the
     * token, and the nested stub must be inflated before declarationMethod looks up views inside
     * it.
     */
    @Override
    protected void onCreateViewAfterViewStubInflated(View inflated, Bundle savedInstanceState) {
        // The flag is a fresh local set to false, so the setup block below runs on every call.
        boolean isCreated = false;
        if (!isCreated) {
            prefs1 = PreferenceManager.getDefaultSharedPreferences(getActivity());
            SharedPreferences.Editor editor = prefs1.edit();
            // Registers this fragment with the application singleton so that later connectivity
            // changes reach onNetworkConnectionChanged.
            MyApplication.getInstance().setConnectivityListener(this);
            // Inflating the nested stub_import stub is what puts the profile views into the
            // hierarchy; without it, the findViewById calls in declarationMethod would return
            // null.
            ViewStub viewStub = inflated.findViewById(R.id.stub_import);
            viewStub.inflate();
            declarationMethod(inflated);
        }

        // Online: reset the shared offline flag, drop any visible snackbar and request the
        // profile. Offline: only the red snackbar appears, and nothing in this class requests the
        // profile later, because onNetworkConnectionChanged only updates the snackbar.
        if (NetworkChangeReceiver.isConnected()) {
            try {
                Utils.isNotConnectedShown = false;
                snackbar.dismiss();
            } catch (Exception e) {
            }
            getProfileDetails();
        } else {
            checkConnection();
        }

        // Repeats the flag reset and dismiss after the branch above. It has no visible effect when
        // snackbar is still null, because the exception is swallowed.
        if (NetworkChangeReceiver.isConnected()) {
            try {
                Utils.isNotConnectedShown = false;
                snackbar.dismiss();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Binds every field to its view, then calls appFont, which relies on those fields being set.
     * Finally it recolours views when the stored theme is "dark".
     */
    private void declarationMethod(View inflated) {

        ScrollView scroll_view = inflated.findViewById(R.id.scroll_view);
        // Reads the application-wide "theme" file rather than the default preferences held in
        // prefs1.
        prefs = getActivity().getApplicationContext().getSharedPreferences("theme", Context.MODE_PRIVATE);
        themeEditor = prefs.edit();
        tv_nse = inflated.findViewById(R.id.tv_nse);
        tv_cal = inflated.findViewById(R.id.tv_cal);
        tv_span_ = inflated.findViewById(R.id.tv_span_);
        tv_kc = inflated.findViewById(R.id.tv_kc);
        tv_live_tips = inflated.findViewById(R.id.tv_live_tips);
        tv_trending_view = inflated.findViewById(R.id.tv_trending_view);
        tv_equity = inflated.findViewById(R.id.tv_equity);
        tv_rs_equity = inflated.findViewById(R.id.tv_rs_equity);
        tv_rp_tamil = inflated.findViewById(R.id.tv_rp_tamil);
        tv_live_level = inflated.findViewById(R.id.tv_live_level);
        title_cal = inflated.findViewById(R.id.title_cal);
        tv_bse = inflated.findViewById(R.id.tv_bse);
        tv_co_op_actions = inflated.findViewById(R.id.tv_co_op_actions);
        tv_sebi = inflated.findViewById(R.id.tv_sebi);
        tv_mcx = inflated.findViewById(R.id.tv_mcx);
        tv_user_manual = inflated.findViewById(R.id.tv_user_manual);
        tv_alpha_web = inflated.findViewById(R.id.tv_alpha_web);
        tv_alpha_mobile = inflated.findViewById(R.id.tv_alpha_mobile);
        tv_co_op_actions1 = inflated.findViewById(R.id.tv_co_op_actions1);
        title_ps = inflated.findViewById(R.id.title_ps);
        tv_ps = inflated.findViewById(R.id.tv_ps);
        tv_term = inflated.findViewById(R.id.tv_term);
        title_term = inflated.findViewById(R.id.title_term);
        title_in_pr_rl = inflated.findViewById(R.id.title_in_pr_rl);
        tv_in_pr_rl = inflated.findViewById(R.id.tv_in_pr_rl);
        tv_profile_name = inflated.findViewById(R.id.tv_profile_name);
        tv_change_password = inflated.findViewById(R.id.tv_change_password);
        TextView tv_trans_change_password = inflated.findViewById(R.id.tv_trans_change_password);
        tv_user_id = inflated.findViewById(in.enrichbroking.hunt.R.id.tv_user_id);
        tv_last_login = inflated.findViewById(R.id.tv_last_login);
        tv_email = inflated.findViewById(in.enrichbroking.hunt.R.id.tv_email);
        tv_phone = inflated.findViewById(R.id.tv_phone);
        tv_pan = inflated.findViewById(in.enrichbroking.hunt.R.id.tv_pan);
        tv_dp_ids = inflated.findViewById(R.id.tv_dp_ids);
        tv_bank1 = inflated.findViewById(R.id.tv_bank1);
        tv_bank2 = inflated.findViewById(R.id.tv_bank2);
        tv_bank3 = inflated.findViewById(R.id.tv_bank3);
        tv_branch1 = inflated.findViewById(R.id.tv_branch1);
        tv_branch2 = inflated.findViewById(R.id.tv_branch2);
        tv_branch3 = inflated.findViewById(R.id.tv_branch3);
        tv_acc1 = inflated.findViewById(R.id.tv_acc1);
        tv_acc2 = inflated.findViewById(R.id.tv_acc2);
        tv_acc3 = inflated.findViewById(R.id.tv_acc3);
        tv_enable_products = inflated.findViewById(R.id.tv_enable_products);
        tv_enable_segments = inflated.findViewById(R.id.tv_enable_segments);
        tv_enabled_ordertypes = inflated.findViewById(R.id.tv_enabled_ordertypes);

        bank_detail2 = inflated.findViewById(R.id.bank_detail2);
        layout_change_password = inflated.findViewById(R.id.layout_change_password);
        layout_trans_change_password = inflated.findViewById(R.id.layout_trans_change_password);

        title_links = inflated.findViewById(R.id.title_links);
        title_nse = inflated.findViewById(R.id.title_nse);
        title_cal = inflated.findViewById(R.id.title_cal);
        title_bse = inflated.findViewById(R.id.title_bse);
        title_co_op_actions = inflated.findViewById(R.id.title_co_op_actions);
        title_sebi = inflated.findViewById(R.id.title_sebi);
        title_mcx = inflated.findViewById(R.id.title_mcx);
        title_alpha_web = inflated.findViewById(R.id.title_alpha_web);
        title_alpha_mobile = inflated.findViewById(R.id.title_alpha_mobile);
        title_user_manual = inflated.findViewById(R.id.title_user_manual);
        title_co_op_actions1 = inflated.findViewById(R.id.title_co_op_actions1);
        title_details = inflated.findViewById(R.id.title_details);
        title_live_level = inflated.findViewById(R.id.title_live_level);
        title_rp_tamil = inflated.findViewById(R.id.title_rp_tamil);
        title_rs_equity = inflated.findViewById(R.id.title_rs_equity);
        title_equity = inflated.findViewById(R.id.title_equity);
        title_trending_view = inflated.findViewById(R.id.title_trending_view);
        title_live_tips = inflated.findViewById(R.id.title_live_tips);
        title_kc = inflated.findViewById(R.id.title_kc);
        title_span_ = inflated.findViewById(R.id.title_span_);
        title_mail = inflated.findViewById(R.id.title_mail);
        title_phone = inflated.findViewById(R.id.title_phone);
        title_pan = inflated.findViewById(R.id.title_pan);
        title_dp_ids = inflated.findViewById(R.id.title_dp_ids);
        title_bankdetails = inflated.findViewById(R.id.title_bankdetails);
        title_bank1 = inflated.findViewById(R.id.title_bank1);
        title_acc1 = inflated.findViewById(R.id.title_acc1);
        title_branch1 = inflated.findViewById(R.id.title_branch1);
        title_bank2 = inflated.findViewById(R.id.title_bank2);
        title_branch2 = inflated.findViewById(R.id.title_branch2);
        title_acc2 = inflated.findViewById(R.id.title_acc2);
        title_bank3 = inflated.findViewById(R.id.title_bank3);
        title_branch3 = inflated.findViewById(R.id.title_branch3);
        title_acc3 = inflated.findViewById(R.id.title_acc3);
        title_sec = inflated.findViewById(R.id.title_sec);
        title_products = inflated.findViewById(R.id.title_products);
        title_seg = inflated.findViewById(R.id.title_seg);
        title_ordrtyp = inflated.findViewById(R.id.title_ordrtyp);

        // appFont also attaches all click listeners and hides the second password row, so it must
        // run after every view it touches has been bound above.
        appFont();
        // An absent key yields the default, which matches no case and, like "light", leaves the
        // layout's colours as they are.
        String str_theme = prefs.getString("theme", "");
        switch (str_theme) {
            case "dark":
                // The dark palette gives value texts, link texts and the name, id and contact
                // texts the light_smoke colour. Bank, branch and account texts and the title
                // labels are not recoloured here.
                tv_nse.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_smoke));
                tv_bse.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_smoke));
                tv_co_op_actions1.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_smoke));
                tv_co_op_actions.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_smoke));
                tv_sebi.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_smoke));
                tv_mcx.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_smoke));
                tv_cal.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_smoke));
                tv_span_.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_smoke));
                tv_kc.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_smoke));
                tv_live_tips.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_smoke));
                tv_live_level.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_smoke));
                tv_rp_tamil.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_smoke));
                tv_rs_equity.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_smoke));
                tv_equity.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_smoke));
                tv_trending_view.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_smoke));
                tv_trending_view.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_smoke));
                tv_profile_name.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_smoke));
                tv_user_id.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_smoke));
                tv_last_login.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_smoke));
                tv_email.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_smoke));
                tv_phone.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_smoke));
                tv_pan.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_smoke));
                tv_dp_ids.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_smoke));
                tv_enable_products.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_smoke));
                tv_enable_segments.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_smoke));
                tv_enabled_ordertypes.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_smoke));

                // Panel backgrounds switch to colorPrimaryLight. The three LinearLayouts are
                // looked up as locals, because they are used only for this recolouring.
                layout_change_password.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimaryLight));
                LinearLayout ll_enabled_sections = inflated.findViewById(R.id.ll_enabled_sections);
                ll_enabled_sections.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimaryLight));
                LinearLayout ll_personal_details = inflated.findViewById(R.id.ll_personal_details);
                ll_personal_details.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimaryLight));
                LinearLayout ll_links = inflated.findViewById(R.id.ll_links);
                ll_links.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimaryLight));

                // Tints the change-password icon to match the recoloured text.
                ImageView img_ = inflated.findViewById(R.id.iv_change_password);
                img_.setColorFilter(ContextCompat.getColor(getActivity(), R.color.light_smoke));
                break;
            // Light theme makes no changes, so the layout's own colours stay in place.
            case "light":

                break;
        }
    }

    /**
     * Headings go through Utils.appfontTitle and labels or values through Utils.appfont. The
     * method then wires this fragment as the click listener. Every view given a listener here has
     * a matching case in onClick.
     */
    private void appFont() {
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
        Utils.appfont(tv_span_, getActivity());
        Utils.appfont(tv_kc, getActivity());
        Utils.appfont(tv_live_tips, getActivity());
        Utils.appfont(tv_live_level, getActivity());
        Utils.appfont(tv_rp_tamil, getActivity());
        Utils.appfont(tv_rs_equity, getActivity());
        Utils.appfont(tv_equity, getActivity());
        Utils.appfont(tv_trending_view, getActivity());
        Utils.appfont(title_co_op_actions1, getActivity());

        Utils.appfontTitle(title_links, getActivity());
        Utils.appfontTitle(title_details, getActivity());
        Utils.appfontTitle(title_live_level, getActivity());
        Utils.appfontTitle(title_rp_tamil, getActivity());
        Utils.appfontTitle(title_rs_equity, getActivity());
        Utils.appfontTitle(title_equity, getActivity());
        Utils.appfontTitle(title_trending_view, getActivity());
        Utils.appfontTitle(title_live_tips, getActivity());
        Utils.appfontTitle(title_kc, getActivity());
        Utils.appfontTitle(title_span_, getActivity());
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

        // The two password rows and every link value view share this fragment as their listener;
        // onClick tells them apart by view id.
        layout_change_password.setOnClickListener(this);
        layout_trans_change_password.setOnClickListener(this);
        tv_co_op_actions1.setOnClickListener(this);
        tv_nse.setOnClickListener(this);
        tv_bse.setOnClickListener(this);
        tv_cal.setOnClickListener(this);
        tv_span_.setOnClickListener(this);
        tv_kc.setOnClickListener(this);
        tv_live_tips.setOnClickListener(this);
        tv_trending_view.setOnClickListener(this);
        tv_equity.setOnClickListener(this);
        tv_rs_equity.setOnClickListener(this);
        tv_rp_tamil.setOnClickListener(this);
        tv_live_level.setOnClickListener(this);
        tv_co_op_actions.setOnClickListener(this);
        tv_sebi.setOnClickListener(this);
        tv_mcx.setOnClickListener(this);
        tv_user_manual.setOnClickListener(this);
        tv_alpha_web.setOnClickListener(this);
        tv_alpha_mobile.setOnClickListener(this);
        tv_in_pr_rl.setOnClickListener(this);
        tv_term.setOnClickListener(this);
        tv_ps.setOnClickListener(this);
        // The second password row is hidden after its listener is set, so users reach only the
        // type 0 flow unless the row is made visible again.
        layout_trans_change_password.setVisibility(View.GONE);
    }

    /**
     * Dispatches on the clicked view's id. A switch over R.id values compiles only while those ids
     * are constant fields. A tap on a view without a case does nothing.
     */
    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.layout_change_password:
                intent = new Intent(getActivity(), ChangePasswordActivity.class);
                // The "type" extra separates the two password rows: 0 for the visible row and 1
                // for the hidden one; ChangePasswordActivity reads it.
                intent.putExtra("type", 0);
                getActivity().startActivity(intent);
                break;
            case R.id.layout_trans_change_password:
                intent = new Intent(getActivity(), ChangePasswordActivity.class);
                intent.putExtra("type", 1);
                getActivity().startActivity(intent);
                break;
            // Each link case passes the tapped view's current text, not a fixed address, to
            // openBrowser. Changing a link therefore means changing that view's text.
            case R.id.tv_co_op_actions1:
                openBrowser(tv_co_op_actions1.getText().toString());
                break;
            case R.id.tv_cal:
                openBrowser(tv_cal.getText().toString());
                break;
            case R.id.tv_bse:
                openBrowser(tv_bse.getText().toString());
                break;
            case R.id.tv_span_:
                openBrowser(tv_span_.getText().toString());
                break;
            case R.id.tv_kc:
                openBrowser(tv_kc.getText().toString());
                break;
            case R.id.tv_live_tips:
                openBrowser(tv_live_tips.getText().toString());
                break;
            case R.id.tv_trending_view:
                openBrowser(tv_trending_view.getText().toString());
                break;
            case R.id.tv_equity:
                openBrowser(tv_equity.getText().toString());
                break;
            case R.id.tv_rs_equity:
                openBrowser(tv_rs_equity.getText().toString());
                break;
            case R.id.tv_rp_tamil:
                openBrowser(tv_rp_tamil.getText().toString());
                break;
            case R.id.tv_live_level:
                openBrowser(tv_live_level.getText().toString());
                break;
            case R.id.tv_nse:
                openBrowser(tv_nse.getText().toString());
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
            case R.id.tv_alpha_web:
                openBrowser(tv_alpha_web.getText().toString());
                break;
            case R.id.tv_alpha_mobile:
                openBrowser(tv_alpha_mobile.getText().toString());
                break;
            case R.id.tv_term:
                openBrowser(tv_term.getText().toString());
                break;
            case R.id.tv_ps:
                openBrowser(tv_ps.getText().toString());
                break;
            case R.id.tv_in_pr_rl:
                openBrowser(tv_in_pr_rl.getText().toString());
                break;

        }
    }

    /**
     * Uri.parse does no validation. If no installed app handles the resulting ACTION_VIEW intent,
     * for example text without a scheme, startActivity throws ActivityNotFoundException.
     */
    private void openBrowser(String val) {
        Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(val));
        startActivity(browse);
    }

    /**
     * Sends an asynchronous profile request with a JSON content type and the stored auth_token; an
     * absent token is sent as the default. Retrofit delivers the callback on the main thread on
     * Android, so the callback methods can touch views directly.
     */
    private void getProfileDetails() {
        ApiInterface avinashApi = ApiClient.getClient(getActivity()).create(ApiInterface.class);
        Call<JsonNode> call = avinashApi.getProfileData(
                "application/json", prefs1.getString("auth_token", ""));
        call.enqueue(new Callback<JsonNode>() {
            @Override
            public void onResponse(Call<JsonNode> call, Response<JsonNode> response) {
                // Logs every response at error level, whatever its code.
                Log.e(TAG, "" + response);
                // Only status 200 is parsed. Any other code, including other 2xx codes such as
                // 204, goes to the switch below and shows something_went_wrong unless it is 401.
                if (response.code() == 200) {
                    try {
                        // The Jackson tree is turned back into JSON text and re-parsed with
                        // org.json. A null body throws here, and the catch only logs it.
                        JSONObject jsonObject_ = new JSONObject((response.body()).toString());
                        // If the status key is missing or its value is not "success" (compared
                        // ignoring case), nothing is filled in and no message is shown.
                        if (jsonObject_.has("status")) {
                            if (jsonObject_.getString("status").equalsIgnoreCase("success")) {
                                JSONObject jsonObject_dt = jsonObject_.getJSONObject("data");
                                dataMapping(jsonObject_dt);
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "" + e);
                    }
                } else {
                    int code = response.code();
                    try {
                        switch (code) {
                            case 401:
                                // On 401 every default preference is cleared, not just the token,
                                // so user_name and exchanges are lost as well before the login
                                // screen opens.
                                SharedPreferences.Editor editor = prefs1.edit();
                                editor.clear();
                                editor.apply();
                                try {
                                    // getActivity and getString fail once the fragment is
                                    // detached, which can happen before a late response arrives;
                                    // hence the empty catch around each toast.
                                    Toast.makeText(getActivity(), getString(R.string.logout_reason), Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                }
                                Utils.deleteStaticValues();
                                Intent intent = new Intent(getActivity(), LoginKtActivity.class);
                                startActivity(intent);
                                // Finishing the host activity keeps back navigation from returning
                                // to a screen whose session has just been wiped.
                                getActivity().finish();
                                break;
                            default:
                                try {
                                    Toast.makeText(getActivity(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                                } catch (Exception ed) {

                                }
                        }
                    } catch (Exception e) {
                    }

                }
            }

            @Override
            public void onFailure(Call<JsonNode> call, Throwable t) {
                try {
                    Toast.makeText(getActivity(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                } catch (Exception ed) {

                }
            }
        });
    }

    /**
     * Fills the profile views from the response's data object. Each getString or getJSONArray
     * throws when its key is missing, and the single catch stops at that point. For example, a
     * missing pan_number leaves the PAN, DP ids, bank rows and segments unset, while the name, id
     * and email are already written.
     */
    private void dataMapping(JSONObject jsonObject_dt) {
        try {
            // The displayed name comes from the user_name preference, not from the response.
            tv_profile_name.setText(prefs1.getString("user_name", ""));
            tv_user_id.setText(jsonObject_dt.getString("login_id"));
            tv_email.setText(jsonObject_dt.getString("email_address"));
            tv_pan.setText(jsonObject_dt.getString("pan_number"));
            // DP ids are joined with commas, so ["101","202"] is shown as 101,202.
            tv_dp_ids.setText(jsonArrayToString(jsonObject_dt.getJSONArray("dp_ids")));

            JSONArray array_bank = jsonObject_dt.getJSONArray("banks");
            bankDatamapping(array_bank);
            // The segment list is read from the stored exchanges preference as JSON array text.
            // Text that is not a JSON array makes the constructor throw, and the segment view
            // keeps its old text.
            JSONArray array_segment = new JSONArray(prefs1.getString("exchanges", ""));
            tv_enable_segments.setText(jsonArrayToString(array_segment));
        } catch (Exception e) {
            Log.e(TAG, "" + e);
        }
    }

    /**
     * Chooses rows by array length. One entry fills row 1 and two entries fill rows 1 and 2. Any
     * other length takes the last branch and reads indexes 0 to 2: with zero entries
     * getJSONObject(0) throws at once, and with four or more entries only the first three are
     * shown. Every failure is swallowed silently.
     */
    private void bankDatamapping(JSONArray array_bank) {
        bank_detail2.setVisibility(View.GONE);
        try {
            if (array_bank.length() == 1) {
                tv_bank1.setText(array_bank.getJSONObject(0).getString("bank_name"));
                tv_branch1.setText(array_bank.getJSONObject(0).getString("branch_name"));
                tv_acc1.setText(array_bank.getJSONObject(0).getString("account_id"));
            } else if (array_bank.length() == 2) {
                tv_bank1.setText(array_bank.getJSONObject(0).getString("bank_name"));
                tv_branch1.setText(array_bank.getJSONObject(0).getString("branch_name"));
                tv_acc1.setText(array_bank.getJSONObject(0).getString("account_id"));

                tv_bank2.setText(array_bank.getJSONObject(1).getString("bank_name"));
                tv_branch2.setText(array_bank.getJSONObject(1).getString("branch_name"));
                tv_acc2.setText(array_bank.getJSONObject(1).getString("account_id"));
                // Visibility is set only after all writes in a branch succeed. If a key such as
                // branch_name is missing from the second entry, row 1 stays filled and
                // bank_detail2 stays hidden.
                bank_detail2.setVisibility(View.VISIBLE);
            } else {
                tv_bank1.setText(array_bank.getJSONObject(0).getString("bank_name"));
                tv_branch1.setText(array_bank.getJSONObject(0).getString("branch_name"));
                tv_acc1.setText(array_bank.getJSONObject(0).getString("account_id"));

                tv_bank2.setText(array_bank.getJSONObject(1).getString("bank_name"));
                tv_branch2.setText(array_bank.getJSONObject(1).getString("branch_name"));
                tv_acc2.setText(array_bank.getJSONObject(1).getString("account_id"));

                tv_bank3.setText(array_bank.getJSONObject(2).getString("bank_name"));
                tv_branch3.setText(array_bank.getJSONObject(2).getString("branch_name"));
                tv_acc3.setText(array_bank.getJSONObject(2).getString("account_id"));
                bank_detail2.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Static helper that joins array elements with commas and no spaces. A null array yields an
     * empty string. If reading an element throws, the loop stops and the elements collected so far
     * are still joined.
     */
    private static String jsonArrayToString(JSONArray jsonArray) {
        List<String> stringList = new ArrayList<>();
        if (jsonArray != null) {

            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    stringList.add(jsonArray.getString(i));

                }
            } catch (Exception e) {

            }
        }
        return TextUtils.join(",", stringList);
    }

    /**
     * Called through the application's connectivity listener; it only updates the snackbar and
     * does not refetch the profile.
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        showSnack(isConnected);
    }

    /**
     * Samples the receiver's current state. It is used both for the initial offline case and by
     * the RETRY action.
     */
    private void checkConnection() {
        showSnack(NetworkChangeReceiver.isConnected());
    }

    /**
     * Builds a red persistent snackbar for no_internet and a green short one otherwise. The whole
     * body sits in a try block because getActivity returns null once the fragment is detached, and
     * the exception is then swallowed.
     */
    private void showSnack(boolean isConnected) {
        try {
            String message;

            if (isConnected) {
                message = getActivity().getResources().getString(R.string.internet);
            } else {
                message = getActivity().getResources().getString(R.string.no_internet);
            }

            View sbView;
            // The style is chosen by comparing the selected message with the no_internet text,
            // rather than by testing isConnected directly.
            if (message.equalsIgnoreCase(getResources().getString(R.string.no_internet))) {
                Utils.isNotConnectedShown = true;

                // Anchored on the scroll_view found in the activity's hierarchy. LENGTH_INDEFINITE
                // keeps the message until it is dismissed, either by the dismiss calls in
                // onCreateViewAfterViewStubInflated or by its action.
                snackbar = Snackbar
                        .make(getActivity().findViewById(R.id.scroll_view), message, Snackbar.LENGTH_INDEFINITE);
                sbView = snackbar.getView();
                sbView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.red));
                // RETRY rebuilds and shows the offline snackbar only if the receiver still reports
                // no connection. Otherwise the click just closes it, and no profile request is
                // sent.
                snackbar.setAction("RETRY", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!NetworkChangeReceiver.isConnected()) {
                            checkConnection();
                        }
                    }
                });

                snackbar.setActionTextColor(ContextCompat.getColor(getActivity(), R.color.white));

            } else {

                // Green short snackbar for the restored-connection message, without an action.
                snackbar = Snackbar
                        .make(getActivity().findViewById(R.id.scroll_view), message, Snackbar.LENGTH_SHORT);
                sbView = snackbar.getView();
                sbView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.textColorGreen));
            }
            // snackbar_text is the Material snackbar's own text view; it is forced to white on
            // both the red and the green background.
            TextView textView = sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);

            // The shared flag is set true for both messages, so the check below passes and every
            // call shows the snackbar it built.
            Utils.isNotConnectedShown = true;
            if (Utils.isNotConnectedShown) {
                snackbar.show();
            }
        } catch (Exception e) {
        }
    }

}
