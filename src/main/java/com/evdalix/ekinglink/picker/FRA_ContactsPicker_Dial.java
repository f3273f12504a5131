/*
 * Lets the user type phone numbers on a dial keyboard, collect them in a list and hand them to the
 * host picker. XSWDialKeyboard writes into enteredText. A TextWatcher copies that text into
 * enteredNumber, resizes the font and enables the call button. The call button adds the typed
 * number to DialResultAdapter unless it is already listed, and PhoneLocator fills in the number's
 * location text when the network reply arrives. The right-hand title reads close while the list is
 * empty and sure with a count otherwise; tapping it passes the listed numbers to pickerHost and
 * leaves the page. Scrolling the list or pressing the star key hides the keyboard.
 */
package com.evdalix.ekinglink.picker;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evdalix.android.phone.framework.net.NetRequest;
import com.evdalix.net.callback.MessageListener;
import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.adapter.PhoneHistoryAdapter;
import com.evdalix.ekinglink.application.MainApplication;
import com.evdalix.ekinglink.base.ToastHelper;
import com.evdalix.ekinglink.common.analytics.LifecycleTracker;
import com.evdalix.ekinglink.common.fragment.FRA_Base;
import com.evdalix.ekinglink.javabean.AccountLoader;
import com.evdalix.ekinglink.javabean.BaseContact;
import com.evdalix.ekinglink.pn.adapter.SimpleListAdapter;
import com.evdalix.ekinglink.pn.adapter.ViewHolder;
import com.evdalix.ekinglink.widget.dialkeyboard.XSWDialKeyboard;
import com.evdalix.ekinglink.widget.phonewidget.PinyinComparator;
import com.evdalix.ekinglink.widget.refreshandload.MaterialRefreshLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <br>
 * Class description: 快捷拨号列表
 */
public class FRA_ContactsPicker_Dial extends FRA_Base implements View.OnClickListener, AdapterView.OnItemClickListener {
    protected List<AccountLoader<BaseContact>> pickedItems =  new ArrayList<>();
    protected ListView listView;
    private View openDialView;
    private TextView enteredText ;
    private ImageButton deleteButton ;
    private View callButton;
    private TextView titleRight;
    private LinearLayout callArea;
    private PhoneHistoryAdapter historyAdapter;
    private DialResultAdapter resultAdapter;
    // 键盘
    private XSWDialKeyboard dialKeyboard;
    private PinyinComparator pinyinComparator;
    private MaterialRefreshLayout refreshLayout;
    private PickerIntents.PickerSelection pickerHost;
    /**
     * Mirrors the text shown in enteredText, updated on every change by the TextWatcher.
     */
    private String enteredNumber =  "";

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        // The title's right-hand view belongs to the activity; it is shown in onResume and hidden
        // in onPause.
        titleRight = getActivity().findViewById(R.id.text_title_right);
        titleRight.setTextColor(getResources().getColorStateList(R.color.main_action_color_selector));
        titleRight.setText(getString(R.string.common_close));
        pinyinComparator = new PinyinComparator();
        callArea = contentView.findViewById(R.id.ll_call_area);
        callButton = contentView.findViewById(R.id.btn_call);
        openDialView = contentView.findViewById(R.id.open_dial);
        // The keyboard layout is inflated into dial_keyboard_layout, and the keyboard object
        // handles the key presses.
        dialKeyboard = new XSWDialKeyboard(getActivity(), R.layout.call_dial_keyboard, (ViewGroup) contentView.findViewById(R.id.dial_keyboard_layout));
        deleteButton = dialKeyboard.bindClearButtonByTag("dial_deleteall_button");
        // Tags are listed in order zero to nine, then star and sharp; sharp is also bound as
        // backspace below and star's click is replaced further down to hide the keyboard.
        String[] tags = {"dial_button_zero", "dial_button_one", "dial_button_two", "dial_button_three", "dial_button_four",
                "dial_button_five", "dial_button_six", "dial_button_seven", "dial_button_eight", "dial_button_nine",
                "dial_button_star", "dial_button_sharp"};
        dialKeyboard.setKeyTags(tags);
        dialKeyboard.bindBackspaceButtonByTag("dial_button_sharp");
        // The delete-all button is shown only while the keyboard's input is non-empty, and
        // INVISIBLE keeps its space in the layout.
        dialKeyboard.setOnInputTextChangedListener(new XSWDialKeyboard.InputTextChangedListener() {

            @Override
            public void onTextChanged(String s) {
                if (TextUtils.isEmpty(s)) {
                    deleteButton.setVisibility(View.INVISIBLE);
                } else {
                    deleteButton.setVisibility(View.VISIBLE);
                }
            }
        });

        // Replaces the star key's click, so it hides the keyboard and call area.
        dialKeyboard.getIbStar().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
            }
        });

        // Returning true for ACTION_DOWN claims the gesture on the keyboard's root view, so taps
        // on gaps between keys do not reach the list underneath.
        dialKeyboard.getInflatedView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    return true;
                }
                return false;
            }
        });
        enteredText = (TextView) dialKeyboard.bindDisplayTextView(R.id.dial_keyboard_entered);
        enteredText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                enteredNumber = s.toString();
                adjustTextSize(s.length());

                // Non-empty input calls onNumberEntered; clearing the input sets resultAdapter on
                // the list again.
                if (s.length() > 0) {
                    onNumberEntered();
                } else {
                    listView.setAdapter(resultAdapter);
                }

                // The call button can only be pressed with at least one character entered.
                callButton.setEnabled(s.length() > 0);
            }
        });

        refreshLayout = contentView.findViewById(R.id.swipe_common_data);
        // Pull-to-refresh is turned off for this list.
        refreshLayout.setMode(MaterialRefreshLayout.RefreshMode.DISABLED);

        historyAdapter = new PhoneHistoryAdapter(getActivity(), pickedItems);
        resultAdapter = new DialResultAdapter(getActivity());
        listView = contentView.findViewById(R.id.listview_listdata);
        listView.setAdapter(resultAdapter);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Dragging or flinging the list hides the keyboard; onScroll itself does nothing.
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL
                        || scrollState == SCROLL_STATE_FLING) {
                    //隐藏键盘
                    hideKeyboard();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        listView.setOnItemClickListener(this);
    }

    @Override
    protected void initData() {
        // The keyboard starts open when the page loads.
        showKeyboard();
    }

    @Override
    protected void initListeners() {
        callButton.setOnClickListener(this);
        openDialView.setOnClickListener(this);
        titleRight.setOnClickListener(this);

        // Here pickerHost is assigned in initListeners, and only when the activity implements
        // PickerSelection.
        if (getActivity() instanceof PickerIntents.PickerSelection) {
            this.pickerHost = (PickerIntents.PickerSelection) getActivity();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(getString(R.string.contact_dial));
        titleRight.setVisibility(View.VISIBLE);

        // The activity's bottom bar is hidden while this page is resumed and shown again in
        // onPause.
        if (getActivity() instanceof ACT_ContactsPicker) {
            ((ACT_ContactsPicker) getActivity()).hideBottomBar();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        titleRight.setVisibility(View.GONE);

        if (getActivity() instanceof ACT_ContactsPicker) {
            ((ACT_ContactsPicker) getActivity()).showBottomBar();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_contacts_picker_dial;
    }

    @Override
    public void onClick(View v) {
        if (v == openDialView) {
            showKeyboard();
        } else if (v == callButton) {
            // The number is read before the input is cleared below.
            final String number = enteredText.getText().toString();
            LifecycleTracker.reportEvent("通过快捷拨号输入", "");
            // Example: if "123" is already listed, a duplicate toast is shown and the method
            // returns, so the typed input is kept for editing.
            for (int i = 0, size = resultAdapter.getCount();i < size;i++) {
                if (number.equals(resultAdapter.getItem(i).getId())) {
                    ToastHelper.getInstance().show(getString(R.string.message_number_duplicated));
                    return;
                }
            }

            // Clearing the display runs the TextWatcher with length 0, which disables the call
            // button.
            dialKeyboard.clearInput();
            enteredText.setText("");
            // lookup returns the item at once and fills its alias only when the network reply
            // arrives, so the row can first appear without location text.
            PhoneLocator phoneLocator = new PhoneLocator(number);
            PickerIntents.StringPickerItem item = phoneLocator.lookup(resultAdapter);
            resultAdapter.add(item);
            updateTitleCount();
        } else if (v == titleRight) {
            // Confirm passes each listed number that the host does not already have checked to
            // toggleSelection(), then leaves the page.
            for (int i = 0; i < resultAdapter.getCount(); i++) {
                // Numbers the host already has checked are skipped, since toggling them would
                // deselect them.
                PickerIntents.PickerItem item = resultAdapter.getItem(i);
                if (!pickerHost.isChecked(item.getId())) {
                    pickerHost.toggleSelection(item);
                }
            }

            getActivity().onBackPressed();
        }
    }

    /**
     * Example: with three listed numbers the title becomes the sure string followed by "(3)";
     * Locale.US keeps the count in ASCII digits.
     */
    private void updateTitleCount() {
        if (resultAdapter.isEmpty()) {
            titleRight.setText(R.string.common_close);
        } else {
            String text = String.format(Locale.US, "%1$s(%2$d)", getString(R.string.common_sure), resultAdapter.getCount());
            titleRight.setText(text);
        }
    }

    public void onNumberEntered() {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    private static class PhoneLocator {
        /**
         * Each pattern takes the text of the first matching element lazily; the class [\s|\S]
         * matches any character, including line breaks.
         */
        private static final Pattern PROVINCE_PATTERN = Pattern.compile("<Province>([\\s|\\S]*?)</Province>");
        private static final Pattern CITY_PATTERN = Pattern.compile("<City>([\\s|\\S]*?)</City>");
        private static final Pattern CARRIER_PATTERN = Pattern.compile("<Carrier>([\\s|\\S]*?)</Carrier>");
        private final PickerIntents.StringPickerItem phoneLocation;

        private PhoneLocator(String phoneNumber) {
            this.phoneLocation = new PickerIntents.StringPickerItem(phoneNumber);
        }

        /**
         * Sends GetMobilePhoneHome asynchronously with the number as the phone parameter and
         * returns the same item that the callback later updates.
         */
        private PickerIntents.StringPickerItem lookup(final BaseAdapter adapter) {
            NetRequest.create("GetMobilePhoneHome")
                    .addParam("phone", phoneLocation.getId())
                    .executeAsync(MainApplication.getInstance(), new MessageListener() {
                        @Override
                        public void onMessage(String message) {
                            Matcher matcher = PROVINCE_PATTERN.matcher(message);
                            // A missing element gives null, which the join below skips.
                            String province = matcher.find() ? matcher.group(1) : null;
                            matcher = CITY_PATTERN.matcher(message);
                            String city = matcher.find() ? matcher.group(1) : null;
                            matcher = CARRIER_PATTERN.matcher(message);
                            String carrier = matcher.find() ? matcher.group(1) : null;

                            StringBuilder sb = new StringBuilder();
                            // Example: province "A", no city and carrier "B" give " A B", and trim
                            // makes it "A B"; if all three are missing the alias becomes an empty
                            // string.
                            for (String str : Arrays.asList(province, city, carrier)) {
                                if (!TextUtils.isEmpty(str)) {
                                    sb.append(" ").append(str);
                                }
                            }

                            phoneLocation.setAlias(sb.toString().trim());
                            // Refreshes the list so the row shows the alias once the reply has
                            // arrived.
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onEvent(String eventId, String key, String value) {
                        }
                    });
            return phoneLocation;
        }
    }

    private class DialResultAdapter extends SimpleListAdapter<PickerIntents.PickerItem> {
        /**
         * Vertical padding applied to each row's container in bindItem.
         */
        private final int padding;

        public DialResultAdapter(Context context) {
            super(context, R.layout.item_picker_list);
            this.padding = context.getResources().getDimensionPixelSize(R.dimen.list_item_padding);
        }

        @Override
        protected void bindItem(ViewHolder holder, final PickerIntents.PickerItem item) {
            holder.setVisible(R.id.text_title, false);
            holder.setVisible(R.id.image_head, false);
            holder.setVisible(R.id.view_line, false);
            holder.setText(R.id.text_name, item.getName());
            holder.setText(R.id.text_hint, item.getDescription());
            holder.findView(R.id.layout_container).setPadding(0, padding, 0, padding);
            // The delete icon removes that number and updates the title count, so the title reads
            // close again when the list becomes empty.
            holder.setOnClickListener(R.id.image_delete, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    remove(item);
                    updateTitleCount();
                }
            });
            holder.setVisible(R.id.image_group_head, false);
        }
    }

    /**
     * Keyboard and call area are always shown or hidden together.
     */
    public void showKeyboard() {
        dialKeyboard.setVisibility(View.VISIBLE);
        callArea.setVisibility(View.VISIBLE);
    }

    public void hideKeyboard() {
        dialKeyboard.setVisibility(View.GONE);
        callArea.setVisibility(View.GONE);
    }

    // 调整显示的字体大小
    private void adjustTextSize(int textLength) {

        // The font shrinks in steps as the number grows. On this model it starts shrinking at 23
        // characters, and on other devices at 19. Example on other devices: 20 characters give
        // 24.0sp, 18 give 27.0sp.
        if(android.os.Build.MODEL.equalsIgnoreCase("HUAWEI MT1-U06")){
            if (textLength == 23) {
                enteredText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25.8f);
            } else if (textLength == 24) {
                enteredText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24.5f);
            } else if (textLength >= 25) {
                enteredText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23.5f);
            } else {
                enteredText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 27.0f);
            }
        }else {
            if (textLength == 19) {
                enteredText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25.2f);
            } else if (textLength == 20) {
                enteredText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24.0f);
            } else if (textLength >= 21) {
                enteredText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22.2f);
            } else {
                enteredText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 27.0f);
            }
        }

    }
}
