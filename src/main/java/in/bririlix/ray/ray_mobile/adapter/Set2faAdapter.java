/*
 * Binds security-question rows for two-factor setup, each with a question label and an answer
 * field, and gathers typed answers in answerMap, keyed by each item's index. A TextWatcher
 * attached on every bind keeps the map in step with its field: non-empty text adds or updates an
 * answer, and empty text removes it. Changes are reported to Set2faActivity.madeUnvisibleOther,
 * with flag 0 while five answers are held and flag 1 after an answer is cleared. Rows are read
 * from Set2faActivity's static list, while the row count comes from the list given to the
 * constructor.
 */
package in.bririlix.ray.ray_mobile.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import in.bririlix.ray.ray_mobile.R;
import in.bririlix.ray.ray_mobile.activities.Set2faActivity;
import in.bririlix.ray.ray_mobile.model.TwoFAItem;

import java.util.ArrayList;
import java.util.HashMap;

public class Set2faAdapter extends RecyclerView.Adapter<Set2faAdapter.DataObjectHolder> {
    /**
     * Answers keyed by TwoFAItem index; the watcher logic never lets this hold more than five
     * entries.
     */
    HashMap<Integer,String> answerMap=new HashMap<>();
    /**
     * Position of the field edited last; when the row at this position is bound it requests focus,
     * so focus comes back to it after the list is redrawn.
     */
    int positonFocus=0;
    ArrayList<TwoFAItem> arrayListForTwoFA;
    Context context;
    Typeface typeFaceMedium;
    Typeface typeFaceTitle;
    public Set2faAdapter(Context context, ArrayList<TwoFAItem> arrayListForTwoFA) {
        this.arrayListForTwoFA = arrayListForTwoFA;
        this.context=context;
        try {
            typeFaceMedium = Typeface.createFromAsset(context.getAssets(),
                    "Lato-Medium.ttf");
            typeFaceTitle = Typeface.createFromAsset(context.getAssets(), "Lato-Regular.ttf");
        } catch (Exception ignored) {
        }
    }
    public static class DataObjectHolder extends RecyclerView.ViewHolder {
        private final EditText input_question;
        private final TextView tv_question;
        /**
         * The watcher from the latest bind, kept so that the next bind can detach it before adding
         * a new one.
         */
        private TextWatcher watcher;
        public DataObjectHolder(View view) {
            super(view);
            input_question=view.findViewById(R.id.input_question);
            tv_question=view.findViewById(R.id.tv_question);
        }
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.set_2fa_item, parent, false);
        DataObjectHolder dataObjectHolder = new DataObjectHolder(view);
        return dataObjectHolder;


    }

    @Override
    public void onBindViewHolder(final DataObjectHolder holder, int pos) {
        // Captured for the watcher's focus bookkeeping, while the item lookup just below uses the
        // bind parameter instead.
        final int position=holder.getAdapterPosition();
        final TwoFAItem twoFAItem =Set2faActivity.arrayListForTwoFA.get(pos);
        SharedPreferences sp = context.getSharedPreferences("theme", Context.MODE_PRIVATE);
        switch (sp.getString("theme", "")) {
            case "dark":
                holder.input_question.setTextColor(ContextCompat.getColor(context, R.color.white));
                holder.input_question.setBackgroundResource(R.drawable.rounded_dark);
                holder.tv_question.setTextColor(ContextCompat.getColor(context, R.color.white));
                break;
        }
        // Once five answers are held, the item with id 1 is greyed out and its answer field
        // hidden; in every other case the colour and visibility are restored.
        if(answerMap.size()==5 & twoFAItem.getId()==1){
            holder.tv_question.setTextColor(ContextCompat.getColor(context, R.color.gray));
            holder.input_question.setVisibility(View.GONE);
        } else{
            // The dark theme is checked again here, through the application context, to choose
            // white instead of the primary colour for the question.
            if (context.getApplicationContext().getSharedPreferences("theme", Context.MODE_PRIVATE).getString("theme", "").equalsIgnoreCase("dark")) {
                holder.tv_question.setTextColor(ContextCompat.getColor(context, R.color.white));
            } else {
                holder.tv_question.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
            }
            holder.input_question.setVisibility(View.VISIBLE);
        }

        if(positonFocus==pos){
            holder.input_question.requestFocus();
        }

        try {
            holder.tv_question.setTypeface(typeFaceTitle);
            holder.input_question.setTypeface(typeFaceMedium);
        } catch (Exception ignored) {
        }

        holder.tv_question.setText(twoFAItem.getQuestion());
        // Removing the previous watcher first stops it from writing the old row's answer when this
        // row's text changes.
        holder.input_question.removeTextChangedListener(holder.watcher);
        holder.watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Remembers this row so that a later rebind puts focus back on it.
                positonFocus=position;
                if (!TextUtils.isEmpty(editable.toString())) {
                    if(answerMap.size()<=5){
                        // Adding a new sixth key raises the size to six, and that key is removed
                        // at once, so a sixth answer is refused, while editing an existing answer
                        // keeps the size unchanged. For example, with five answers held, typing in
                        // another field adds and then removes its key, leaving five.
                        answerMap.put(twoFAItem.getIndex(),holder.input_question.getText().toString());
                        if(answerMap.size()==6){
                            answerMap.remove(twoFAItem.getIndex());
                        }

                        // This check runs on every non-empty edit while five answers are held, not
                        // only on the edit that reaches five.
                        if(answerMap.size()==5){
                            Set2faActivity.madeUnvisibleOther(context,answerMap,0);
                        }

                    }
                    else{
                        for(TwoFAItem twoFa:Set2faActivity.arrayListForTwoFA){
                            if(!answerMap.containsKey(twoFa.getIndex())){
                                Set2faActivity.madeUnvisibleOther(context,answerMap,1);
                            }
                        }
                    }

                } else {
                    // Clearing a field drops its answer and reports the smaller map with flag 1;
                    // clearing a field that has no stored answer does nothing.
                    if(answerMap.containsKey(twoFAItem.getIndex())){
                        answerMap.remove(twoFAItem.getIndex());
                        Set2faActivity.madeUnvisibleOther(context,answerMap,1);
                    }
                }
            }
        };
        holder.input_question.addTextChangedListener(holder.watcher);

    }

    @Override
    public int getItemCount() {
        return arrayListForTwoFA.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives each row its own view type, so RecyclerView does not reuse
        // one row's holder at another position.
        return position;
    }
}
