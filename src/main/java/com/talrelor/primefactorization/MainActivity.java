/*
 * Factorizes a whole number typed into the text field and shows each result as a card at the top
 * of a RecyclerView list, newest first. Tapping a card shows all of the number's divisors, and a
 * long press copies its factorization. All of these paths share the resultList field, and each one
 * checks the subtitle for the marker "prn", which stands for a prime, before treating it as HTML
 * with superscript exponents. The list survives recreation through the instance-state Bundle and
 * survives relaunch through two SharedPreferences files keyed by list index.
 */
package com.talrelor.primefactorization;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {

    EditText editText;
    RecyclerView recyclerView;
    RecyclerView.Adapter<ResultViewHolder> resultAdapter;
    /**
     * Holds the results newest first. The adapter, calc, the clear-history action and both save
     * paths all read this field, so reassigning it is seen by all of them.
     */
    ArrayList<ResultInfo> resultList;
    AlertDialog.Builder builderHelp;
    /**
     * Used by copy for both the full divisor list and the long-press factorization.
     */
    ClipboardManager clipboardManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        editText = findViewById(R.id.editText);
        // Returning true consumes every editor action, so the keyboard's done or enter key runs
        // calc whatever the action id is.
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                calc();
                return true;
            }
        });

        resultList = new ArrayList<>();
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

        // This single builder is reused by every card tap; each tap resets its neutral button and
        // message before showing it.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.divisors)
                .setPositiveButton(R.string.close, null);

        resultAdapter = new RecyclerView.Adapter<ResultViewHolder>() {
            @Override
            public ResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new ResultViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.card_layout, parent, false));
            }

            @Override
            public void onBindViewHolder(ResultViewHolder holder, int position) {
                final ResultInfo resultInfo = resultList.get(position);
                holder.titleView.setText(resultInfo.getTitle());
                // "prn" marks a prime number; otherwise the subtitle holds the HTML factorization
                holder.subTitleView.setText(resultInfo.getSubTitle().equals("prn") ? getString(R.string.prime_number) : fromHtml(resultInfo.getSubTitle()));
                holder.resultView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Divisors below the square root are found by trial division, then
                        // mirrored as result / d. For 36 the loop collects 1, 2, 3, 4 and stops
                        // with i = 6. Because 6 * 6 == 36, 6 is added once, and mirroring then
                        // gives 9, 12, 18 before 36.
                        ArrayList<Long> dArr = new ArrayList<>();
                        long i = 2;
                        long result = Long.parseLong(resultInfo.getTitle());
                        dArr.add(1L);
                        // collect divisors below the square root, then mirror them to get the ones above
                        for (double tmp = resultInfo.getSubTitle().equals("prn") ? 0 : Math.sqrt(result); i < tmp; i++) {
                            if (result % i == 0) {
                                dArr.add(i);
                            }
                        }
                        // j is taken before the square-root divisor is added, so that divisor is
                        // never mirrored a second time. Stopping at j > 0 skips the entry 1, whose
                        // mirror is added separately as result.
                        int j = dArr.size() - 1;
                        if (i * i == result) {
                            dArr.add(i);
                        }
                        for (; j > 0; j--) {
                            dArr.add(result / dArr.get(j));
                        }
                        dArr.add(result);
                        final String msg = TextUtils.join(", ", dArr);
                        // The listener is replaced on every tap, so Copy always copies the message
                        // of the card that was just tapped.
                        builder.setNeutralButton(R.string.copy, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                copy(msg);
                            }
                        })
                                .setMessage(msg)
                                .show();
                    }
                });
                holder.resultView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        String str = resultInfo.getTitle();
                        if (resultInfo.getSubTitle().equals("prn")) {
                            str += "=" + getString(R.string.prime_number);
                        } else {
                            // The stored subtitle begins with "=", so for 360 this yields
                            // "360=2^3×3^2×5".
                            str += resultInfo.getSubTitle().replace("<sup><small>", "^").replace("</small></sup>", "");
                        }
                        copy(str);
                        Snackbar.make(findViewById(R.id.coordinatorLayout), R.string.copied, Snackbar.LENGTH_SHORT).show();
                        return true;
                    }
                });
            }

            @Override
            public int getItemCount() {
                return resultList != null ? resultList.size() : 0;
            }
        };
        recyclerView.setAdapter(resultAdapter);

        // The Bundle copy is newer than the stored one, so it wins whenever the activity is
        // recreated.
        if (savedInstanceState != null && savedInstanceState.containsKey("resultList")) {
            resultList = savedInstanceState.getParcelableArrayList("resultList");
        } else {
            SharedPreferences numberSharedPreferences = getSharedPreferences("number", MODE_PRIVATE);
            if (numberSharedPreferences.contains("size")) {
                SharedPreferences resultSharedPreferences = getSharedPreferences("result", MODE_PRIVATE);
                int size = numberSharedPreferences.getInt("size", 0);
                // size is stored as the last index, not as a count. A stored -1 means the list was
                // saved empty and this loop does not run.
                for (int i = 0; i <= size; i++) {
                    String tmp = Integer.toString(i);
                    resultList.add(i, new ResultInfo(numberSharedPreferences.getString(tmp, ""), resultSharedPreferences.getString(tmp, "")));
                }
            }
        }

        builderHelp = new AlertDialog.Builder(this);
        builderHelp.setTitle(R.string.title_help)
                .setMessage(R.string.help)
                .setPositiveButton(R.string.close, null);
    }

    private class ResultViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView subTitleView;
        private LinearLayout resultView;

        public ResultViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.titleView);
            subTitleView = view.findViewById(R.id.subTitleView);
            resultView = view.findViewById(R.id.resultView);
        }
    }

    /**
     * Factors the number by trial division in ascending order. Runs of the same factor are
     * collapsed into primeNum and primePower, and each run is written to result when the next
     * factor appears.
     */
    public void calc() {
        if (!editText.getText().toString().equals("")) {
            long num = Long.parseLong(editText.getText().toString());
            long tmp = num;
            if (tmp < 2) {
                Snackbar.make(findViewById(R.id.coordinatorLayout), R.string.need_more, Snackbar.LENGTH_SHORT).show();
                editText.setText("");
            } else {
                StringBuilder result = new StringBuilder();
                long primeNum = 0, primePower = 0;
                boolean isPrime = true;
                // Testing i <= tmp / i instead of i * i <= tmp keeps the bound from overflowing a
                // long. Because tmp shrinks as factors are divided out, the loop also ends early:
                // for 360 it stops at i = 4, when tmp is 5.
                for (long i = 2; i <= tmp / i; i++) {
                    while (tmp % i == 0) {
                        isPrime = false;
                        if (i == primeNum) {
                            primePower++;
                        } else {
                            // primeNum is 0 only before the first factor is found, so there is no
                            // earlier run to write yet.
                            if (primeNum != 0) {
                                result.append(result.toString().equals("") ? "" : "×").append(primeNum);
                                if (primePower > 1) {
                                    result.append("<sup><small>").append(primePower).append("</small></sup>");
                                }
                            }
                            primePower = 1;
                            primeNum = i;
                        }
                        tmp /= i;
                    }
                }
                // Writes the last run, which no later factor could trigger inside the loop.
                if (primeNum != 0) {
                    result.append(result.toString().equals("") ? "" : "×").append(primeNum);
                    if (primePower > 1) {
                        result.append("<sup><small>").append(primePower).append("</small></sup>");
                    }
                }
                // whatever remains is a prime factor larger than the square root
                if (tmp > 1) {
                    result.append(result.toString().equals("") ? "" : "×").append(tmp);
                }
                // isPrime becomes false only when the loop finds a divisor. For a prime the text
                // built above is discarded and "prn" is stored instead.
                ResultInfo resultInfo = new ResultInfo(null, null);
                resultInfo.setTitle(Long.toString(num));
                resultInfo.setSubTitle(isPrime ? "prn" : "=" + result);
                resultList.add(0, resultInfo);
                // Inserting at index 0 keeps the newest result on top, and the scroll makes it
                // visible.
                resultAdapter.notifyItemInserted(0);
                recyclerView.scrollToPosition(0);
                editText.setText("");
            }
        }
    }

    public Spanned fromHtml(String source) {
        // FROM_HTML_MODE_LEGACY exists only from API level N onward, so older devices use the
        // one-argument form.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? Html.fromHtml(source) : Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY);
    }

    public void copy(String msg) {
        clipboardManager.setPrimaryClip(ClipData.newPlainText(getText(R.string.app_name), msg));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // putParcelableArrayList requires ResultInfo to be Parcelable. onCreate reads this list
        // back under the same key.
        outState.putParcelableArrayList("resultList", resultList);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();

        SharedPreferences.Editor numberEditor = getSharedPreferences("number", MODE_PRIVATE).edit();
        SharedPreferences.Editor resultEditor = getSharedPreferences("result", MODE_PRIVATE).edit();
        // keep at most the 50 most recent results
        int size = (resultList.size() > 50 ? 49 : resultList.size() - 1);
        numberEditor.putInt("size", size);
        for (int i = 0; i <= size; i++) {
            String tmp = Integer.toString(i);
            numberEditor.putString(tmp, resultList.get(i).getTitle());
            resultEditor.putString(tmp, resultList.get(i).getSubTitle());
        }
        // apply writes in the background, and both files are written here together so the number
        // and result at the same index stay paired.
        numberEditor.apply();
        resultEditor.apply();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.help) {
            builderHelp.create().show();
        } else if (id == R.id.clear_history) {
            // The count is read before clearing so that the adapter is told exactly how many rows
            // were removed. The empty list is written to storage at the next onStop.
            int count = resultList.size();
            resultList.clear();
            resultAdapter.notifyItemRangeRemoved(0, count);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
