/*
 * Lets the user type a bank card number, guesses the issuing bank from the number's leading
 * characters, and hands the card number, a short bank code and the bank's display name to
 * AddCardMsgActivity. onCreate inflates the layout, wires the click handler and then fills two
 * lookup maps in initData: one from card-number prefix to bank code, one from bank code to display
 * name. A tap on the add-card area runs onClick, which tries prefixes of four to eight characters
 * against the first map and opens the next screen on the first hit. When that screen reports
 * success, onActivityResult passes success back to this screen's caller and closes it.
 */
package galmeto.imzhimai.com.zhimai.activity.my.extension;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.avos.avoscloud.AVAnalytics;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.HashMap;

import galmeto.imzhimai.com.zhimai.R;
import galmeto.imzhimai.com.zhimai.activity.BaseActivity;
import galmeto.imzhimai.com.zhimai.commen.Values;

/**
 * Screen state is two views found in findViews and two lookup maps built in initData. Both maps
 * stay null until initData runs at the end of onCreate, so any code that reads them must run after
 * onCreate has finished.
 */
public class CheckBankCardActivity extends BaseActivity {
    /**
     * Input field for the card number. This class only reads it, once per tap in onClick, and
     * never writes to it, so whatever the user typed, including spaces inside the number, reaches
     * the prefix lookup unchanged apart from trimming.
     */
    private EditText editTextCardNo;
    /**
     * Tappable area that starts the bank lookup. onClick compares the clicked view with this
     * reference by identity, so the reference must stay the same view that addAction registered;
     * replacing it after addAction would make onClick ignore taps on the area that is still
     * registered.
     */
    private View layoutAddCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires the superclass onCreate to run first; BaseActivity may also set up
        // shared state there that initHead and addBackAction, called later, depend on.
        super.onCreate(savedInstanceState);
        // The layout must be inflated before findViews, because findViewById searches the current
        // content view and would return null for both views otherwise, which would then crash
        // addAction with a NullPointerException.
        setContentView(R.layout.activity_check_bank_card);

        // findViews has to run before addAction, since addAction calls setOnClickListener on
        // layoutAddCard, which findViews assigns.
        findViews();
        addAction();

        // KITKAT is API level 19; the translucent status call from BaseActivity is only made on
        // that level or newer, and older devices keep their default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        // The SystemBarTintManager library paints a view behind the status bar; enabling it and
        // setting the main_color resource colours the bar area to match the app theme.
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.main_color);
        // initData runs last, after the click listener is already set. Click events are delivered
        // on the main thread only after onCreate returns, so both maps exist before the first
        // onClick dereferences them. Moving this call out of onCreate, or into a background
        // thread, would break that order and make onClick throw on null maps.
        initData();
    }

    /**
     * Callback required by BaseActivity. This screen ignores every callID and payload, and reacts
     * only to taps and to the result of AddCardMsgActivity.
     */
    @Override
    public void call(int callID, Object... data) {

    }

    @Override
    public void findViews() {
        // initHead comes from BaseActivity and runs before setTitle, so the header it prepares
        // exists when the title text is set. The title text reads "My bank cards".
        initHead();
        setTitle("我的银行卡");

        // Both lookups depend on setContentView having run in onCreate; the cast assumes
        // editTextCardNo is declared as an EditText or subclass in the layout, otherwise a
        // ClassCastException is thrown here.
        editTextCardNo = (EditText) findViewById(R.id.editTextCardNo);
        layoutAddCard = findViewById(R.id.layoutAddCard);
    }

    @Override
    public void addAction() {
        // addBackAction is a BaseActivity helper that this screen calls before registering its own
        // listener; nothing here depends on its effect.
        addBackAction();

        // The activity itself is the listener, which compiles only because BaseActivity implements
        // View.OnClickListener; taps therefore land in the onClick override below, which must keep
        // recognising layoutAddCard by identity.
        layoutAddCard.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Identity comparison rather than an id check: any other view that shares this activity as
        // listener falls through and does nothing here.
        if (v == layoutAddCard) {
            // trim removes only leading and trailing whitespace. Spaces inside the number are
            // kept, so "6222 0212 3456 7890" yields the 4-character prefix "6222" and then "6222
            // ", "6222 0" and so on, none of which are keys, and the user gets the invalid-number
            // toast. No digit check is made either; letters simply fail the lookups.
            String cardNo = editTextCardNo.getText().toString().trim();
            // More than 10 characters guarantees that every substring(0, n) below, with n at most
            // 8, stays within bounds and cannot throw StringIndexOutOfBoundsException. A number of
            // exactly 10 characters skips the lookups entirely and ends at the toast. Lowering
            // this limit below 8 would make the longer prefixes throw on short input.
            if (cardNo.length() > 10) {
                // Holds the result of each lookup step. The five steps below try prefixes of
                // length 4, 5, 6, 7 and 8 in that order and stop at the first non-empty hit, so
                // the shortest matching prefix wins even when a longer key also matches. Only keys
                // with lengths 4 to 8 take part in matching. Each step repeats the same
                // intent-building code; changes to the extras must be made in all five places.
                String bankCode;


                //通过前4下卡号初步判断银行名称
                bankCode = hashMapBankCode.get(cardNo.substring(0, 4));
                // A missing key returns null from HashMap.get; a value stored as an empty string
                // is treated the same way, so both fall through to the next, longer prefix.
                if (bankCode != null && !bankCode.equals("")) {
                    // Explicit intent to the card-details screen, built with this activity as
                    // context so the new screen is stacked on top of this one.
                    Intent intent = new Intent(CheckBankCardActivity.this, AddCardMsgActivity.class);
                    // The full trimmed number is passed, not only the prefix, so the next screen
                    // sees exactly what was typed apart from surrounding whitespace.
                    intent.putExtra("cardNo", cardNo);
                    intent.putExtra("bankCode", bankCode);
                    // The display name comes from the second map. Every bank code value stored in
                    // hashMapBankCode has an entry in hashMapBankName, so a matched code always
                    // yields a non-null name; a new code added to the first map without a matching
                    // name would send null here.
                    intent.putExtra("bankName", hashMapBankName.get(bankCode));
                    // The request code Values.RESULT_OK is the value onActivityResult checks for,
                    // so both places must use the same constant for success to propagate.
                    startActivityForResult(intent, Values.RESULT_OK);
                    // Returning here keeps the invalid-number toast at the end of onClick from
                    // appearing after a successful match.
                    return;
                }
                // Second step, five characters. For "95599123456789", the four-character prefix
                // "9559" is not a key, then "95599" maps to abc, so abc and its display name are
                // sent on.
                bankCode = hashMapBankCode.get(cardNo.substring(0, 5));
                // Same empty-or-missing rule as the four-character step; a miss continues to the
                // six-character prefix.
                if (bankCode != null && !bankCode.equals("")) {
                    Intent intent = new Intent(CheckBankCardActivity.this, AddCardMsgActivity.class);
                    intent.putExtra("cardNo", cardNo);
                    intent.putExtra("bankCode", bankCode);
                    intent.putExtra("bankName", hashMapBankName.get(bankCode));
                    startActivityForResult(intent, Values.RESULT_OK);
                    return;
                }
                // Third step, six characters, where most keys sit. For "6222021234567890123",
                // "6222" and "62220" are not keys, then "622202" maps to icbc and the intent is
                // sent with that code.
                bankCode = hashMapBankCode.get(cardNo.substring(0, 6));
                // A miss here is common for numbers whose issuer uses a seven- or eight-character
                // prefix, so the cascade continues instead of failing.
                if (bankCode != null && !bankCode.equals("")) {
                    Intent intent = new Intent(CheckBankCardActivity.this, AddCardMsgActivity.class);
                    intent.putExtra("cardNo", cardNo);
                    intent.putExtra("bankCode", bankCode);
                    intent.putExtra("bankName", hashMapBankName.get(bankCode));
                    startActivityForResult(intent, Values.RESULT_OK);
                    return;
                }
                // Fourth step, seven characters. For "6253098123456789", the prefixes "6253",
                // "62530" and "625309" all miss, then "6253098" maps to icbc.
                bankCode = hashMapBankCode.get(cardNo.substring(0, 7));
                // Same acceptance rule as the earlier steps; on a miss only the eight-character
                // step remains.
                if (bankCode != null && !bankCode.equals("")) {
                    Intent intent = new Intent(CheckBankCardActivity.this, AddCardMsgActivity.class);
                    intent.putExtra("cardNo", cardNo);
                    intent.putExtra("bankCode", bankCode);
                    intent.putExtra("bankName", hashMapBankName.get(bankCode));
                    startActivityForResult(intent, Values.RESULT_OK);
                    return;
                }
                // Last step, eight characters. For "6245180412345678", prefixes of four to seven
                // characters all miss, and "62451804" maps to icbc.
                bankCode = hashMapBankCode.get(cardNo.substring(0, 8));
                // If this step also misses, control leaves the length check and reaches the toast
                // below.
                if (bankCode != null && !bankCode.equals("")) {
                    Intent intent = new Intent(CheckBankCardActivity.this, AddCardMsgActivity.class);
                    intent.putExtra("cardNo", cardNo);
                    intent.putExtra("bankCode", bankCode);
                    intent.putExtra("bankName", hashMapBankName.get(bankCode));
                    startActivityForResult(intent, Values.RESULT_OK);
                    return;
                }
            }
            // Reached in two cases: the trimmed number has 10 or fewer characters, or none of the
            // five prefixes matched. The text asks the user to enter a valid bank card number, and
            // the screen stays open so the field can be edited and tapped again.
            showToastText("请输入合法的银行卡卡号");
        }
    }

    /**
     * Receives the outcome of AddCardMsgActivity started in onClick.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The superclass call lets BaseActivity, and any fragments, see the result too before this
        // screen acts on it.
        super.onActivityResult(requestCode, resultCode, data);
        // Both conditions are needed: the request code ties the result to the launch in onClick,
        // and RESULT_OK, the Activity constant, means the next screen finished successfully.
        // Cancelled or other results leave this screen open for another attempt.
        if (requestCode == Values.RESULT_OK && resultCode == RESULT_OK) {
            // Forwards success to whichever screen started this one, so the whole add-card flow
            // reports RESULT_OK upward.
            CheckBankCardActivity.this.setResult(RESULT_OK);
            // Closing here removes the lookup screen from the back stack, so pressing back after
            // adding a card does not return to it.
            CheckBankCardActivity.this.finish();
        }
    }

    /**
     * Maps a card-number prefix of 3 to 10 characters to a short bank code. Keys are strings, so
     * leading zeros are kept and prefixes of different lengths never collide with each other.
     * Built once in initData and only read afterwards, in onClick.
     */
    private HashMap<String, String> hashMapBankCode;
    /**
     * Maps each bank code to the display name that onClick sends as the "bankName" extra. It is
     * filled after hashMapBankCode, at the end of initData.
     */
    private HashMap<String, String> hashMapBankName;

    /**
     * 初始化银行相关常量
     */
    private void initData() {
        // A fresh map is created each time initData runs, which is once per onCreate; when the
        // activity is recreated, for example on rotation, the table is rebuilt from these
        // literals. Entry order does not matter for lookup, except that a later put with the same
        // key replaces the earlier value.
        hashMapBankCode = new HashMap<String, String>();
        // icbc entries begin here and continue up to the abc group. Most keys are six characters
        // and are matched in the third lookup step of onClick.
        hashMapBankCode.put("370246", "icbc");
        hashMapBankCode.put("370248", "icbc");
        hashMapBankCode.put("370249", "icbc");
        hashMapBankCode.put("427010", "icbc");
        hashMapBankCode.put("427018", "icbc");
        hashMapBankCode.put("427019", "icbc");
        hashMapBankCode.put("427020", "icbc");
        hashMapBankCode.put("427029", "icbc");
        hashMapBankCode.put("427030", "icbc");
        hashMapBankCode.put("427039", "icbc");
        hashMapBankCode.put("370247", "icbc");
        hashMapBankCode.put("438125", "icbc");
        hashMapBankCode.put("438126", "icbc");
        hashMapBankCode.put("451804", "icbc");
        hashMapBankCode.put("451810", "icbc");
        hashMapBankCode.put("451811", "icbc");
        // A five-character key, matched in the second lookup step. A card starting "45806"
        // resolves to icbc before any six-character key is tried.
        hashMapBankCode.put("45806", "icbc");
        hashMapBankCode.put("458071", "icbc");
        hashMapBankCode.put("489734", "icbc");
        hashMapBankCode.put("489735", "icbc");
        hashMapBankCode.put("489736", "icbc");
        hashMapBankCode.put("510529", "icbc");
        hashMapBankCode.put("427062", "icbc");
        hashMapBankCode.put("524091", "icbc");
        hashMapBankCode.put("427064", "icbc");
        hashMapBankCode.put("530970", "icbc");
        // Another five-character key. "530990" below starts with "53099", not "53098", so the two
        // never compete for the same number.
        hashMapBankCode.put("53098", "icbc");
        hashMapBankCode.put("530990", "icbc");
        hashMapBankCode.put("558360", "icbc");
        hashMapBankCode.put("620200", "icbc");
        hashMapBankCode.put("620302", "icbc");
        hashMapBankCode.put("620402", "icbc");
        hashMapBankCode.put("620403", "icbc");
        hashMapBankCode.put("620404", "icbc");
        hashMapBankCode.put("524047", "icbc");
        hashMapBankCode.put("620406", "icbc");
        hashMapBankCode.put("620407", "icbc");
        hashMapBankCode.put("525498", "icbc");
        hashMapBankCode.put("620409", "icbc");
        hashMapBankCode.put("620410", "icbc");
        hashMapBankCode.put("620411", "icbc");
        hashMapBankCode.put("620412", "icbc");
        hashMapBankCode.put("620502", "icbc");
        hashMapBankCode.put("620503", "icbc");
        hashMapBankCode.put("620405", "icbc");
        hashMapBankCode.put("620408", "icbc");
        hashMapBankCode.put("620512", "icbc");
        hashMapBankCode.put("620602", "icbc");
        hashMapBankCode.put("620604", "icbc");
        hashMapBankCode.put("620607", "icbc");
        hashMapBankCode.put("620611", "icbc");
        hashMapBankCode.put("620612", "icbc");
        hashMapBankCode.put("620704", "icbc");
        hashMapBankCode.put("620706", "icbc");
        hashMapBankCode.put("620707", "icbc");
        hashMapBankCode.put("620708", "icbc");
        hashMapBankCode.put("620709", "icbc");
        hashMapBankCode.put("620710", "icbc");
        hashMapBankCode.put("620609", "icbc");
        hashMapBankCode.put("620712", "icbc");
        hashMapBankCode.put("620713", "icbc");
        hashMapBankCode.put("620714", "icbc");
        hashMapBankCode.put("620802", "icbc");
        hashMapBankCode.put("620711", "icbc");
        hashMapBankCode.put("620904", "icbc");
        hashMapBankCode.put("620905", "icbc");
        hashMapBankCode.put("621001", "icbc");
        hashMapBankCode.put("620902", "icbc");
        hashMapBankCode.put("621103", "icbc");
        hashMapBankCode.put("621105", "icbc");
        hashMapBankCode.put("621106", "icbc");
        hashMapBankCode.put("621107", "icbc");
        hashMapBankCode.put("621102", "icbc");
        hashMapBankCode.put("621203", "icbc");
        hashMapBankCode.put("621204", "icbc");
        hashMapBankCode.put("621205", "icbc");
        hashMapBankCode.put("621206", "icbc");
        hashMapBankCode.put("621207", "icbc");
        hashMapBankCode.put("621208", "icbc");
        hashMapBankCode.put("621209", "icbc");
        hashMapBankCode.put("621210", "icbc");
        hashMapBankCode.put("621302", "icbc");
        hashMapBankCode.put("621303", "icbc");
        hashMapBankCode.put("621202", "icbc");
        hashMapBankCode.put("621305", "icbc");
        hashMapBankCode.put("621306", "icbc");
        hashMapBankCode.put("621307", "icbc");
        hashMapBankCode.put("621309", "icbc");
        hashMapBankCode.put("621311", "icbc");
        hashMapBankCode.put("621313", "icbc");
        hashMapBankCode.put("621211", "icbc");
        hashMapBankCode.put("621315", "icbc");
        hashMapBankCode.put("621304", "icbc");
        hashMapBankCode.put("621402", "icbc");
        hashMapBankCode.put("621404", "icbc");
        hashMapBankCode.put("621405", "icbc");
        hashMapBankCode.put("621406", "icbc");
        hashMapBankCode.put("621407", "icbc");
        hashMapBankCode.put("621408", "icbc");
        hashMapBankCode.put("621409", "icbc");
        hashMapBankCode.put("621410", "icbc");
        hashMapBankCode.put("621502", "icbc");
        hashMapBankCode.put("621317", "icbc");
        hashMapBankCode.put("621511", "icbc");
        hashMapBankCode.put("621602", "icbc");
        hashMapBankCode.put("621603", "icbc");
        hashMapBankCode.put("621604", "icbc");
        hashMapBankCode.put("621605", "icbc");
        hashMapBankCode.put("621608", "icbc");
        hashMapBankCode.put("621609", "icbc");
        hashMapBankCode.put("621610", "icbc");
        hashMapBankCode.put("621611", "icbc");
        hashMapBankCode.put("621612", "icbc");
        hashMapBankCode.put("621613", "icbc");
        hashMapBankCode.put("621614", "icbc");
        hashMapBankCode.put("621615", "icbc");
        hashMapBankCode.put("621616", "icbc");
        hashMapBankCode.put("621617", "icbc");
        hashMapBankCode.put("621607", "icbc");
        hashMapBankCode.put("621606", "icbc");
        hashMapBankCode.put("621804", "icbc");
        hashMapBankCode.put("621807", "icbc");
        hashMapBankCode.put("621813", "icbc");
        hashMapBankCode.put("621814", "icbc");
        hashMapBankCode.put("621817", "icbc");
        hashMapBankCode.put("621901", "icbc");
        hashMapBankCode.put("621904", "icbc");
        hashMapBankCode.put("621905", "icbc");
        hashMapBankCode.put("621906", "icbc");
        hashMapBankCode.put("621907", "icbc");
        hashMapBankCode.put("621908", "icbc");
        hashMapBankCode.put("621909", "icbc");
        hashMapBankCode.put("621910", "icbc");
        hashMapBankCode.put("621911", "icbc");
        hashMapBankCode.put("621912", "icbc");
        hashMapBankCode.put("621913", "icbc");
        hashMapBankCode.put("621915", "icbc");
        hashMapBankCode.put("622002", "icbc");
        hashMapBankCode.put("621903", "icbc");
        hashMapBankCode.put("622004", "icbc");
        hashMapBankCode.put("622005", "icbc");
        hashMapBankCode.put("622006", "icbc");
        hashMapBankCode.put("622007", "icbc");
        hashMapBankCode.put("622008", "icbc");
        hashMapBankCode.put("622010", "icbc");
        hashMapBankCode.put("622011", "icbc");
        hashMapBankCode.put("622012", "icbc");
        hashMapBankCode.put("621914", "icbc");
        hashMapBankCode.put("622015", "icbc");
        hashMapBankCode.put("622016", "icbc");
        hashMapBankCode.put("622003", "icbc");
        hashMapBankCode.put("622018", "icbc");
        hashMapBankCode.put("622019", "icbc");
        hashMapBankCode.put("622020", "icbc");
        hashMapBankCode.put("622102", "icbc");
        hashMapBankCode.put("622103", "icbc");
        hashMapBankCode.put("622104", "icbc");
        hashMapBankCode.put("622105", "icbc");
        hashMapBankCode.put("622013", "icbc");
        hashMapBankCode.put("622111", "icbc");
        hashMapBankCode.put("622114", "icbc");
        hashMapBankCode.put("622200", "icbc");
        hashMapBankCode.put("622017", "icbc");
        hashMapBankCode.put("622202", "icbc");
        hashMapBankCode.put("622203", "icbc");
        hashMapBankCode.put("622208", "icbc");
        hashMapBankCode.put("622210", "icbc");
        hashMapBankCode.put("622211", "icbc");
        hashMapBankCode.put("622212", "icbc");
        hashMapBankCode.put("622213", "icbc");
        hashMapBankCode.put("622214", "icbc");
        hashMapBankCode.put("622110", "icbc");
        hashMapBankCode.put("622220", "icbc");
        hashMapBankCode.put("622223", "icbc");
        hashMapBankCode.put("622225", "icbc");
        hashMapBankCode.put("622229", "icbc");
        hashMapBankCode.put("622230", "icbc");
        hashMapBankCode.put("622231", "icbc");
        hashMapBankCode.put("622232", "icbc");
        hashMapBankCode.put("622233", "icbc");
        hashMapBankCode.put("622234", "icbc");
        hashMapBankCode.put("622235", "icbc");
        hashMapBankCode.put("622237", "icbc");
        hashMapBankCode.put("622215", "icbc");
        hashMapBankCode.put("622239", "icbc");
        hashMapBankCode.put("622240", "icbc");
        hashMapBankCode.put("622245", "icbc");
        hashMapBankCode.put("622224", "icbc");
        hashMapBankCode.put("622303", "icbc");
        hashMapBankCode.put("622304", "icbc");
        hashMapBankCode.put("622305", "icbc");
        hashMapBankCode.put("622306", "icbc");
        hashMapBankCode.put("622307", "icbc");
        hashMapBankCode.put("622308", "icbc");
        hashMapBankCode.put("622309", "icbc");
        hashMapBankCode.put("622238", "icbc");
        hashMapBankCode.put("622314", "icbc");
        hashMapBankCode.put("622315", "icbc");
        hashMapBankCode.put("622317", "icbc");
        hashMapBankCode.put("622302", "icbc");
        hashMapBankCode.put("622402", "icbc");
        hashMapBankCode.put("622403", "icbc");
        hashMapBankCode.put("622404", "icbc");
        hashMapBankCode.put("622313", "icbc");
        hashMapBankCode.put("622504", "icbc");
        hashMapBankCode.put("622505", "icbc");
        hashMapBankCode.put("622509", "icbc");
        hashMapBankCode.put("622513", "icbc");
        hashMapBankCode.put("622517", "icbc");
        hashMapBankCode.put("622502", "icbc");
        hashMapBankCode.put("622604", "icbc");
        hashMapBankCode.put("622605", "icbc");
        hashMapBankCode.put("622606", "icbc");
        hashMapBankCode.put("622510", "icbc");
        hashMapBankCode.put("622703", "icbc");
        hashMapBankCode.put("622715", "icbc");
        hashMapBankCode.put("622806", "icbc");
        hashMapBankCode.put("622902", "icbc");
        hashMapBankCode.put("622903", "icbc");
        hashMapBankCode.put("622706", "icbc");
        hashMapBankCode.put("623002", "icbc");
        hashMapBankCode.put("623006", "icbc");
        hashMapBankCode.put("623008", "icbc");
        hashMapBankCode.put("623011", "icbc");
        hashMapBankCode.put("623012", "icbc");
        hashMapBankCode.put("622904", "icbc");
        hashMapBankCode.put("623015", "icbc");
        hashMapBankCode.put("623100", "icbc");
        hashMapBankCode.put("623202", "icbc");
        hashMapBankCode.put("623301", "icbc");
        hashMapBankCode.put("623400", "icbc");
        hashMapBankCode.put("623500", "icbc");
        hashMapBankCode.put("623602", "icbc");
        hashMapBankCode.put("623803", "icbc");
        hashMapBankCode.put("623901", "icbc");
        hashMapBankCode.put("623014", "icbc");
        hashMapBankCode.put("624100", "icbc");
        hashMapBankCode.put("624200", "icbc");
        hashMapBankCode.put("624301", "icbc");
        hashMapBankCode.put("624402", "icbc");
        // Eight- and seven-character icbc keys. They are reached only after every shorter prefix
        // of the same number has missed, which holds for these because no shorter key in the table
        // is a prefix of them.
        hashMapBankCode.put("62451804", "icbc");
        hashMapBankCode.put("62451810", "icbc");
        hashMapBankCode.put("62451811", "icbc");
        hashMapBankCode.put("6245806", "icbc");
        hashMapBankCode.put("62458071", "icbc");
        hashMapBankCode.put("6253098", "icbc");

        hashMapBankCode.put("623700", "icbc");

        hashMapBankCode.put("628288", "icbc");
        hashMapBankCode.put("624000", "icbc");

        // Four-character key, tried first. Any number starting "9558" resolves to icbc
        // immediately, whatever longer keys might also match it.
        hashMapBankCode.put("9558", "icbc");

        hashMapBankCode.put("628286", "icbc");
        hashMapBankCode.put("622206", "icbc");
        hashMapBankCode.put("621225", "icbc");
        hashMapBankCode.put("526836", "icbc");
        hashMapBankCode.put("513685", "icbc");
        hashMapBankCode.put("543098", "icbc");
        hashMapBankCode.put("458441", "icbc");
        hashMapBankCode.put("620058", "icbc");
        hashMapBankCode.put("621281", "icbc");
        hashMapBankCode.put("622246", "icbc");
        // Six-character keys such as this one are matched only if neither "9000" nor "90000" is a
        // key, which is the case in this table.
        hashMapBankCode.put("900000", "icbc");

        hashMapBankCode.put("544210", "icbc");
        hashMapBankCode.put("548943", "icbc");
        hashMapBankCode.put("370267", "icbc");
        hashMapBankCode.put("621558", "icbc");
        hashMapBankCode.put("621559", "icbc");
        hashMapBankCode.put("621722", "icbc");
        hashMapBankCode.put("621723", "icbc");
        hashMapBankCode.put("620086", "icbc");
        hashMapBankCode.put("621226", "icbc");
        hashMapBankCode.put("402791", "icbc");
        hashMapBankCode.put("427028", "icbc");
        hashMapBankCode.put("427038", "icbc");

        hashMapBankCode.put("548259", "icbc");
        hashMapBankCode.put("356879", "icbc");
        hashMapBankCode.put("356880", "icbc");
        hashMapBankCode.put("356881", "icbc");
        hashMapBankCode.put("356882", "icbc");
        hashMapBankCode.put("528856", "icbc");
        hashMapBankCode.put("621618", "icbc");

        hashMapBankCode.put("620516", "icbc");
        hashMapBankCode.put("621227", "icbc");
        hashMapBankCode.put("621721", "icbc");
        hashMapBankCode.put("900010", "icbc");
        hashMapBankCode.put("625330", "icbc");
        hashMapBankCode.put("625331", "icbc");
        hashMapBankCode.put("625332", "icbc");
        hashMapBankCode.put("623062", "icbc");
        hashMapBankCode.put("622236", "icbc");
        hashMapBankCode.put("621670", "icbc");
        hashMapBankCode.put("524374", "icbc");
        hashMapBankCode.put("550213", "icbc");
        hashMapBankCode.put("374738", "icbc");
        hashMapBankCode.put("374739", "icbc");
        hashMapBankCode.put("621288", "icbc");
        hashMapBankCode.put("625708", "icbc");
        hashMapBankCode.put("625709", "icbc");
        hashMapBankCode.put("622597", "icbc");
        hashMapBankCode.put("622599", "icbc");
        hashMapBankCode.put("360883", "icbc");
        hashMapBankCode.put("360884", "icbc");
        hashMapBankCode.put("625865", "icbc");
        hashMapBankCode.put("625866", "icbc");
        hashMapBankCode.put("625899", "icbc");
        hashMapBankCode.put("621376", "icbc");
        hashMapBankCode.put("620054", "icbc");
        hashMapBankCode.put("620142", "icbc");
        hashMapBankCode.put("621423", "icbc");
        hashMapBankCode.put("625927", "icbc");
        hashMapBankCode.put("621428", "icbc");
        hashMapBankCode.put("625939", "icbc");
        hashMapBankCode.put("621434", "icbc");
        hashMapBankCode.put("625987", "icbc");
        hashMapBankCode.put("621761", "icbc");
        hashMapBankCode.put("621749", "icbc");
        hashMapBankCode.put("620184", "icbc");
        hashMapBankCode.put("621300", "icbc");
        hashMapBankCode.put("621378", "icbc");
        hashMapBankCode.put("625114", "icbc");
        hashMapBankCode.put("622159", "icbc");
        hashMapBankCode.put("621720", "icbc");
        hashMapBankCode.put("625021", "icbc");
        hashMapBankCode.put("625022", "icbc");
        hashMapBankCode.put("621379", "icbc");
        hashMapBankCode.put("620114", "icbc");
        hashMapBankCode.put("620146", "icbc");
        hashMapBankCode.put("622889", "icbc");
        hashMapBankCode.put("625900", "icbc");
        hashMapBankCode.put("622949", "icbc");
        hashMapBankCode.put("625915", "icbc");
        hashMapBankCode.put("625916", "icbc");
        hashMapBankCode.put("620030", "icbc");
        hashMapBankCode.put("620050", "icbc");
        hashMapBankCode.put("622944", "icbc");
        hashMapBankCode.put("625115", "icbc");
        hashMapBankCode.put("620101", "icbc");
        hashMapBankCode.put("623335", "icbc");
        hashMapBankCode.put("622171", "icbc");
        hashMapBankCode.put("621240", "icbc");
        hashMapBankCode.put("621724", "icbc");
        hashMapBankCode.put("621762", "icbc");
        hashMapBankCode.put("625918", "icbc");
        hashMapBankCode.put("621371", "icbc");
        hashMapBankCode.put("620143", "icbc");
        hashMapBankCode.put("620149", "icbc");
        hashMapBankCode.put("621414", "icbc");
        hashMapBankCode.put("625914", "icbc");
        hashMapBankCode.put("621375", "icbc");
        hashMapBankCode.put("620187", "icbc");
        hashMapBankCode.put("621433", "icbc");
        hashMapBankCode.put("625986", "icbc");
        hashMapBankCode.put("621370", "icbc");
        hashMapBankCode.put("625925", "icbc");
        hashMapBankCode.put("622926", "icbc");

        hashMapBankCode.put("622927", "icbc");
        hashMapBankCode.put("622928", "icbc");
        hashMapBankCode.put("622929", "icbc");
        hashMapBankCode.put("622930", "icbc");
        hashMapBankCode.put("622931", "icbc");

        hashMapBankCode.put("621733", "icbc");
        hashMapBankCode.put("621732", "icbc");
        hashMapBankCode.put("620124", "icbc");
        hashMapBankCode.put("620183", "icbc");
        hashMapBankCode.put("620561", "icbc");
        hashMapBankCode.put("625116", "icbc");
        hashMapBankCode.put("622227", "icbc");
        hashMapBankCode.put("621372", "icbc");
        hashMapBankCode.put("621464", "icbc");
        hashMapBankCode.put("625942", "icbc");
        hashMapBankCode.put("622158", "icbc");
        hashMapBankCode.put("625917", "icbc");
        hashMapBankCode.put("621765", "icbc");
        hashMapBankCode.put("620094", "icbc");
        hashMapBankCode.put("620186", "icbc");
        hashMapBankCode.put("621719", "icbc");
        hashMapBankCode.put("621750", "icbc");
        hashMapBankCode.put("621377", "icbc");
        hashMapBankCode.put("620148", "icbc");
        hashMapBankCode.put("620185", "icbc");
        hashMapBankCode.put("621374", "icbc");
        hashMapBankCode.put("621731", "icbc");
        hashMapBankCode.put("621781", "icbc");


        // abc entries start here. The group mixes five-, six- and seven-character keys, so abc
        // numbers can be resolved in any of the middle three lookup steps.
        hashMapBankCode.put("103", "abc");
        hashMapBankCode.put("552599", "abc");
        // Seven-character abc keys; for "6349102..." the shorter prefixes "6349", "63491" and
        // "634910" are not keys, so the seventh-character step resolves it.
        hashMapBankCode.put("6349102", "abc");
        hashMapBankCode.put("6353591", "abc");
        hashMapBankCode.put("623206", "abc");
        hashMapBankCode.put("621671", "abc");
        hashMapBankCode.put("620059", "abc");

        hashMapBankCode.put("403361", "abc");
        hashMapBankCode.put("404117", "abc");
        hashMapBankCode.put("404118", "abc");
        hashMapBankCode.put("404119", "abc");
        hashMapBankCode.put("404120", "abc");
        hashMapBankCode.put("404121", "abc");
        hashMapBankCode.put("463758", "abc");
        // Five-character key, so a number beginning "49102" resolves to abc in the second step;
        // "491031" and "491032", six characters further down, are different prefixes and do not
        // compete with it.
        hashMapBankCode.put("49102", "abc");
        hashMapBankCode.put("514027", "abc");
        hashMapBankCode.put("519412", "abc");
        hashMapBankCode.put("519413", "abc");
        hashMapBankCode.put("520082", "abc");
        hashMapBankCode.put("520083", "abc");
        hashMapBankCode.put("53591", "abc");
        hashMapBankCode.put("558730", "abc");
        hashMapBankCode.put("621282", "abc");
        hashMapBankCode.put("621336", "abc");
        hashMapBankCode.put("621619", "abc");
        hashMapBankCode.put("622821", "abc");
        hashMapBankCode.put("622822", "abc");
        hashMapBankCode.put("622823", "abc");
        hashMapBankCode.put("622824", "abc");
        hashMapBankCode.put("622825", "abc");
        hashMapBankCode.put("622826", "abc");
        hashMapBankCode.put("622827", "abc");
        hashMapBankCode.put("622828", "abc");
        hashMapBankCode.put("622836", "abc");
        hashMapBankCode.put("622837", "abc");
        hashMapBankCode.put("622840", "abc");
        hashMapBankCode.put("622841", "abc");
        hashMapBankCode.put("622843", "abc");
        hashMapBankCode.put("622844", "abc");
        hashMapBankCode.put("622845", "abc");
        hashMapBankCode.put("622846", "abc");
        hashMapBankCode.put("622847", "abc");
        hashMapBankCode.put("622848", "abc");
        hashMapBankCode.put("622849", "abc");

        hashMapBankCode.put("623018", "abc");
        hashMapBankCode.put("625996", "abc");
        hashMapBankCode.put("625997", "abc");
        hashMapBankCode.put("625998", "abc");

        hashMapBankCode.put("628268", "abc");

        // Five-character keys "95595" to "95599". The shared four-character prefix "9559" is not a
        // key, so these numbers reach the second step and resolve to abc there.
        hashMapBankCode.put("95595", "abc");
        hashMapBankCode.put("95596", "abc");
        hashMapBankCode.put("95597", "abc");
        hashMapBankCode.put("95598", "abc");
        hashMapBankCode.put("95599", "abc");
        hashMapBankCode.put("625826", "abc");
        hashMapBankCode.put("625827", "abc");
        hashMapBankCode.put("548478", "abc");
        hashMapBankCode.put("544243", "abc");
        hashMapBankCode.put("622820", "abc");
        hashMapBankCode.put("622830", "abc");
        hashMapBankCode.put("622838", "abc");
        hashMapBankCode.put("625336", "abc");
        hashMapBankCode.put("628269", "abc");
        hashMapBankCode.put("620501", "abc");


        // boc entries start here; all keys in this first boc block are six characters and resolve
        // in the third lookup step.
        hashMapBankCode.put("621660", "boc");
        hashMapBankCode.put("621661", "boc");
        hashMapBankCode.put("621662", "boc");
        hashMapBankCode.put("621663", "boc");
        hashMapBankCode.put("621665", "boc");
        hashMapBankCode.put("621667", "boc");
        hashMapBankCode.put("621668", "boc");
        hashMapBankCode.put("621669", "boc");
        hashMapBankCode.put("621666", "boc");
        hashMapBankCode.put("625908", "boc");
        hashMapBankCode.put("625910", "boc");
        hashMapBankCode.put("625909", "boc");
        hashMapBankCode.put("356833", "boc");
        hashMapBankCode.put("356835", "boc");
        hashMapBankCode.put("409665", "boc");
        hashMapBankCode.put("409666", "boc");

        hashMapBankCode.put("409668", "boc");
        hashMapBankCode.put("409669", "boc");
        hashMapBankCode.put("409670", "boc");
        hashMapBankCode.put("409671", "boc");
        hashMapBankCode.put("409672", "boc");

        hashMapBankCode.put("456351", "boc");
        hashMapBankCode.put("512315", "boc");
        hashMapBankCode.put("512316", "boc");

        hashMapBankCode.put("512411", "boc");
        hashMapBankCode.put("512412", "boc");
        hashMapBankCode.put("514957", "boc");

        hashMapBankCode.put("409667", "boc");
        hashMapBankCode.put("518378", "boc");
        hashMapBankCode.put("518379", "boc");

        hashMapBankCode.put("518474", "boc");
        hashMapBankCode.put("518475", "boc");
        hashMapBankCode.put("518476", "boc");
        hashMapBankCode.put("438088", "boc");
        hashMapBankCode.put("524865", "boc");
        hashMapBankCode.put("525745", "boc");
        hashMapBankCode.put("525746", "boc");
        hashMapBankCode.put("547766", "boc");
        hashMapBankCode.put("552742", "boc");
        hashMapBankCode.put("553131", "boc");
        hashMapBankCode.put("558868", "boc");
        hashMapBankCode.put("514958", "boc");
        hashMapBankCode.put("622752", "boc");
        hashMapBankCode.put("622753", "boc");
        hashMapBankCode.put("622755", "boc");
        hashMapBankCode.put("524864", "boc");
        hashMapBankCode.put("622757", "boc");
        hashMapBankCode.put("622758", "boc");
        hashMapBankCode.put("622759", "boc");
        hashMapBankCode.put("622760", "boc");
        hashMapBankCode.put("622761", "boc");
        hashMapBankCode.put("622762", "boc");
        hashMapBankCode.put("622763", "boc");
        hashMapBankCode.put("601382", "boc");
        hashMapBankCode.put("622756", "boc");
        hashMapBankCode.put("628388", "boc");
        hashMapBankCode.put("621256", "boc");

        hashMapBankCode.put("621212", "boc");

        hashMapBankCode.put("620514", "boc");
        hashMapBankCode.put("622754", "boc");
        hashMapBankCode.put("622764", "boc");
        hashMapBankCode.put("518377", "boc");
        hashMapBankCode.put("622765", "boc");
        hashMapBankCode.put("622788", "boc");
        hashMapBankCode.put("621283", "boc");
        hashMapBankCode.put("620061", "boc");
        hashMapBankCode.put("621725", "boc");
        hashMapBankCode.put("620040", "boc");
        hashMapBankCode.put("558869", "boc");
        hashMapBankCode.put("621330", "boc");
        hashMapBankCode.put("621331", "boc");
        hashMapBankCode.put("621332", "boc");
        hashMapBankCode.put("621333", "boc");
        hashMapBankCode.put("621297", "boc");
        hashMapBankCode.put("377677", "boc");
        hashMapBankCode.put("621568", "boc");
        hashMapBankCode.put("621569", "boc");
        hashMapBankCode.put("625905", "boc");
        hashMapBankCode.put("625906", "boc");
        hashMapBankCode.put("625907", "boc");
        hashMapBankCode.put("628313", "boc");
        hashMapBankCode.put("625333", "boc");
        hashMapBankCode.put("628312", "boc");
        hashMapBankCode.put("623208", "boc");
        hashMapBankCode.put("621620", "boc");
        hashMapBankCode.put("621756", "boc");
        hashMapBankCode.put("621757", "boc");
        hashMapBankCode.put("621758", "boc");
        hashMapBankCode.put("621759", "boc");
        hashMapBankCode.put("621785", "boc");
        hashMapBankCode.put("621786", "boc");
        hashMapBankCode.put("621787", "boc");
        hashMapBankCode.put("621788", "boc");
        hashMapBankCode.put("621789", "boc");
        hashMapBankCode.put("621790", "boc");
        hashMapBankCode.put("621672", "boc");
        hashMapBankCode.put("625337", "boc");
        hashMapBankCode.put("625338", "boc");
        hashMapBankCode.put("625568", "boc");
        hashMapBankCode.put("620025", "boc");
        hashMapBankCode.put("620026", "boc");

        hashMapBankCode.put("621293", "boc");
        hashMapBankCode.put("621294", "boc");
        hashMapBankCode.put("621342", "boc");
        hashMapBankCode.put("621343", "boc");
        hashMapBankCode.put("621364", "boc");
        hashMapBankCode.put("621394", "boc");
        hashMapBankCode.put("621648", "boc");
        hashMapBankCode.put("621248", "boc");
        hashMapBankCode.put("621249", "boc");
        hashMapBankCode.put("622750", "boc");
        hashMapBankCode.put("622751", "boc");
        hashMapBankCode.put("622771", "boc");
        hashMapBankCode.put("622772", "boc");
        hashMapBankCode.put("622770", "boc");
        hashMapBankCode.put("625145", "boc");

        hashMapBankCode.put("620531", "boc");
        hashMapBankCode.put("620210", "boc");
        hashMapBankCode.put("620211", "boc");
        hashMapBankCode.put("622479", "boc");
        hashMapBankCode.put("622480", "boc");
        hashMapBankCode.put("622273", "boc");
        hashMapBankCode.put("622274", "boc");
        hashMapBankCode.put("620019", "boc");
        hashMapBankCode.put("620035", "boc");
        hashMapBankCode.put("621231", "boc");
        hashMapBankCode.put("621638", "boc");
        hashMapBankCode.put("621334", "boc");
        hashMapBankCode.put("625140", "boc");
        hashMapBankCode.put("621395", "boc");


        // ccb entries start here, beginning with seven-character keys. For "5453242..." the
        // prefixes "5453", "54532" and "545324" are not keys, so the seventh-character step maps
        // it to ccb.
        hashMapBankCode.put("5453242", "ccb");
        hashMapBankCode.put("623668", "ccb");
        hashMapBankCode.put("5491031", "ccb");
        hashMapBankCode.put("5544033", "ccb");

        hashMapBankCode.put("622725", "ccb");

        hashMapBankCode.put("622728", "ccb");
        hashMapBankCode.put("621284", "ccb");
        hashMapBankCode.put("421349", "ccb");
        hashMapBankCode.put("434061", "ccb");
        hashMapBankCode.put("434062", "ccb");
        hashMapBankCode.put("436728", "ccb");
        hashMapBankCode.put("436742", "ccb");
        hashMapBankCode.put("453242", "ccb");
        hashMapBankCode.put("491031", "ccb");
        hashMapBankCode.put("524094", "ccb");
        hashMapBankCode.put("526410", "ccb");
        // Five-character ccb keys. A number starting "53242" or "53243" resolves in the second
        // step, before six-character keys such as "532450" are tried; "532450" itself starts with
        // "53245", so it is still reachable.
        hashMapBankCode.put("53242", "ccb");
        hashMapBankCode.put("53243", "ccb");
        hashMapBankCode.put("544033", "ccb");
        hashMapBankCode.put("552245", "ccb");
        hashMapBankCode.put("589970", "ccb");
        hashMapBankCode.put("620060", "ccb");

        hashMapBankCode.put("621080", "ccb");
        hashMapBankCode.put("621081", "ccb");
        hashMapBankCode.put("621466", "ccb");
        hashMapBankCode.put("621467", "ccb");
        hashMapBankCode.put("621488", "ccb");
        hashMapBankCode.put("621499", "ccb");
        hashMapBankCode.put("621598", "ccb");
        hashMapBankCode.put("621621", "ccb");
        hashMapBankCode.put("621700", "ccb");
        hashMapBankCode.put("622280", "ccb");
        hashMapBankCode.put("622700", "ccb");
        hashMapBankCode.put("622707", "ccb");
        hashMapBankCode.put("622966", "ccb");
        hashMapBankCode.put("622988", "ccb");
        hashMapBankCode.put("625955", "ccb");
        hashMapBankCode.put("625956", "ccb");
        hashMapBankCode.put("553242", "ccb");
        hashMapBankCode.put("621082", "ccb");
        hashMapBankCode.put("621673", "ccb");
        hashMapBankCode.put("623211", "ccb");
        hashMapBankCode.put("356896", "ccb");
        hashMapBankCode.put("356899", "ccb");
        hashMapBankCode.put("356895", "ccb");
        hashMapBankCode.put("436718", "ccb");
        hashMapBankCode.put("436738", "ccb");
        hashMapBankCode.put("436745", "ccb");
        hashMapBankCode.put("436748", "ccb");
        hashMapBankCode.put("489592", "ccb");
        hashMapBankCode.put("531693", "ccb");
        hashMapBankCode.put("532450", "ccb");
        hashMapBankCode.put("532458", "ccb");
        hashMapBankCode.put("544887", "ccb");
        hashMapBankCode.put("552801", "ccb");
        hashMapBankCode.put("557080", "ccb");
        hashMapBankCode.put("558895", "ccb");
        hashMapBankCode.put("559051", "ccb");
        hashMapBankCode.put("622166", "ccb");
        hashMapBankCode.put("622168", "ccb");
        hashMapBankCode.put("622708", "ccb");
        hashMapBankCode.put("625964", "ccb");
        hashMapBankCode.put("625965", "ccb");
        hashMapBankCode.put("625966", "ccb");
        hashMapBankCode.put("628266", "ccb");
        hashMapBankCode.put("628366", "ccb");
        hashMapBankCode.put("625362", "ccb");
        hashMapBankCode.put("625363", "ccb");
        hashMapBankCode.put("628316", "ccb");
        hashMapBankCode.put("628317", "ccb");


        // bcm entries start here. Keys beginning with "00" stay distinct from their shorter forms
        // because keys are strings; "00405512" and "405512" are separate keys, both mapping to
        // bcm.
        hashMapBankCode.put("620021", "bcm");
        hashMapBankCode.put("620521", "bcm");
        hashMapBankCode.put("00405512", "bcm");
        hashMapBankCode.put("0049104", "bcm");
        hashMapBankCode.put("0053783", "bcm");
        hashMapBankCode.put("00601428", "bcm");
        hashMapBankCode.put("405512", "bcm");
        hashMapBankCode.put("434910", "bcm");
        hashMapBankCode.put("458123", "bcm");
        hashMapBankCode.put("458124", "bcm");
        // Five-character bcm keys; a number starting "49104" resolves in the second step,
        // separately from abc's "49102" and ccb's "491031", since each differs by the fifth or
        // sixth character.
        hashMapBankCode.put("49104", "bcm");
        hashMapBankCode.put("520169", "bcm");
        hashMapBankCode.put("522964", "bcm");
        hashMapBankCode.put("53783", "bcm");
        hashMapBankCode.put("552853", "bcm");
        hashMapBankCode.put("601428", "bcm");
        hashMapBankCode.put("622250", "bcm");
        hashMapBankCode.put("622251", "bcm");

        hashMapBankCode.put("521899", "bcm");

        hashMapBankCode.put("622254", "bcm");
        hashMapBankCode.put("622255", "bcm");
        hashMapBankCode.put("622256", "bcm");
        hashMapBankCode.put("622257", "bcm");
        hashMapBankCode.put("622258", "bcm");
        hashMapBankCode.put("622259", "bcm");
        hashMapBankCode.put("622253", "bcm");
        hashMapBankCode.put("622261", "bcm");
        hashMapBankCode.put("622284", "bcm");
        hashMapBankCode.put("622656", "bcm");
        hashMapBankCode.put("628216", "bcm");
        hashMapBankCode.put("622252", "bcm");
        // Eight- and seven-character bcm keys beginning "66". For "66405512...", the prefixes
        // "6640", "66405", "664055" and "6640551" are not keys, so the eighth-character step
        // resolves it.
        hashMapBankCode.put("66405512", "bcm");
        hashMapBankCode.put("6649104", "bcm");
        hashMapBankCode.put("622260", "bcm");
        hashMapBankCode.put("66601428", "bcm");
        // Six-character keys. For "955590...", "9555" misses and "95559" is not a key either
        // (cmb's "95555" differs in the fifth character), so the third step resolves it to bcm.
        hashMapBankCode.put("955590", "bcm");
        hashMapBankCode.put("955591", "bcm");
        hashMapBankCode.put("955592", "bcm");
        hashMapBankCode.put("955593", "bcm");
        hashMapBankCode.put("6653783", "bcm");
        hashMapBankCode.put("628218", "bcm");
        hashMapBankCode.put("622262", "bcm");
        hashMapBankCode.put("621069", "bcm");
        hashMapBankCode.put("620013", "bcm");
        hashMapBankCode.put("625028", "bcm");
        hashMapBankCode.put("625029", "bcm");
        hashMapBankCode.put("621436", "bcm");
        hashMapBankCode.put("621002", "bcm");
        hashMapBankCode.put("621335", "bcm");

        // cncb entries. The group holds six-character keys only, so cncb numbers always resolve in
        // the third lookup step.
        hashMapBankCode.put("433670", "cncb");
        hashMapBankCode.put("433680", "cncb");
        hashMapBankCode.put("442729", "cncb");
        hashMapBankCode.put("442730", "cncb");
        hashMapBankCode.put("620082", "cncb");

        hashMapBankCode.put("622690", "cncb");
        hashMapBankCode.put("622691", "cncb");
        hashMapBankCode.put("622692", "cncb");
        hashMapBankCode.put("622696", "cncb");
        hashMapBankCode.put("622698", "cncb");
        hashMapBankCode.put("622998", "cncb");
        hashMapBankCode.put("622999", "cncb");
        hashMapBankCode.put("433671", "cncb");
        hashMapBankCode.put("968807", "cncb");
        hashMapBankCode.put("968808", "cncb");
        hashMapBankCode.put("968809", "cncb");
        hashMapBankCode.put("621771", "cncb");
        hashMapBankCode.put("621767", "cncb");
        hashMapBankCode.put("621768", "cncb");
        hashMapBankCode.put("621770", "cncb");
        hashMapBankCode.put("621772", "cncb");
        hashMapBankCode.put("621773", "cncb");
        hashMapBankCode.put("620527", "cncb");

        // ceb entries start here; more ceb keys are added in a later block, and the split does not
        // matter because lookups ignore insertion order.
        hashMapBankCode.put("303", "ceb");
        hashMapBankCode.put("356837", "ceb");
        hashMapBankCode.put("356838", "ceb");
        hashMapBankCode.put("486497", "ceb");
        hashMapBankCode.put("622660", "ceb");
        hashMapBankCode.put("622662", "ceb");
        hashMapBankCode.put("622663", "ceb");
        hashMapBankCode.put("622664", "ceb");
        hashMapBankCode.put("622665", "ceb");
        hashMapBankCode.put("622666", "ceb");
        hashMapBankCode.put("622667", "ceb");
        hashMapBankCode.put("622669", "ceb");
        hashMapBankCode.put("622670", "ceb");
        hashMapBankCode.put("622671", "ceb");
        hashMapBankCode.put("622672", "ceb");
        hashMapBankCode.put("622668", "ceb");
        hashMapBankCode.put("622661", "ceb");
        hashMapBankCode.put("622674", "ceb");
        // Five-character ceb key, resolved in the second step for numbers starting "90030".
        hashMapBankCode.put("90030", "ceb");
        hashMapBankCode.put("622673", "ceb");
        hashMapBankCode.put("620518", "ceb");
        hashMapBankCode.put("621489", "ceb");
        hashMapBankCode.put("621492", "ceb");
        hashMapBankCode.put("620535", "ceb");
        hashMapBankCode.put("623156", "ceb");
        hashMapBankCode.put("621490", "ceb");
        hashMapBankCode.put("621491", "ceb");
        hashMapBankCode.put("620085", "ceb");
        hashMapBankCode.put("623155", "ceb");
        hashMapBankCode.put("623157", "ceb");
        hashMapBankCode.put("623158", "ceb");
        hashMapBankCode.put("623159", "ceb");

        // hxb entries. Like ceb, the hxb keys are split across two blocks of initData; both feed
        // the same map.
        hashMapBankCode.put("999999", "hxb");
        hashMapBankCode.put("621222", "hxb");
        hashMapBankCode.put("623020", "hxb");
        hashMapBankCode.put("623021", "hxb");
        hashMapBankCode.put("623022", "hxb");
        hashMapBankCode.put("623023", "hxb");
        hashMapBankCode.put("622630", "hxb");

        hashMapBankCode.put("622631", "hxb");
        hashMapBankCode.put("622632", "hxb");
        hashMapBankCode.put("622633", "hxb");

        // cmbc entries, all six characters, so cmbc numbers resolve in the third lookup step.
        hashMapBankCode.put("622615", "cmbc");
        hashMapBankCode.put("622616", "cmbc");
        hashMapBankCode.put("622618", "cmbc");
        hashMapBankCode.put("622622", "cmbc");
        hashMapBankCode.put("622617", "cmbc");
        hashMapBankCode.put("622619", "cmbc");
        hashMapBankCode.put("415599", "cmbc");
        hashMapBankCode.put("421393", "cmbc");
        hashMapBankCode.put("421865", "cmbc");
        hashMapBankCode.put("427570", "cmbc");
        hashMapBankCode.put("427571", "cmbc");
        hashMapBankCode.put("472067", "cmbc");
        hashMapBankCode.put("472068", "cmbc");
        hashMapBankCode.put("622620", "cmbc");
        hashMapBankCode.put("621691", "cmbc");
        hashMapBankCode.put("545392", "cmbc");
        hashMapBankCode.put("545393", "cmbc");
        hashMapBankCode.put("545431", "cmbc");
        hashMapBankCode.put("545447", "cmbc");
        hashMapBankCode.put("356859", "cmbc");
        hashMapBankCode.put("356857", "cmbc");
        hashMapBankCode.put("407405", "cmbc");
        hashMapBankCode.put("421869", "cmbc");
        hashMapBankCode.put("421870", "cmbc");
        hashMapBankCode.put("421871", "cmbc");
        hashMapBankCode.put("512466", "cmbc");
        hashMapBankCode.put("356856", "cmbc");
        hashMapBankCode.put("528948", "cmbc");
        hashMapBankCode.put("552288", "cmbc");
        hashMapBankCode.put("622600", "cmbc");
        hashMapBankCode.put("622601", "cmbc");
        hashMapBankCode.put("622602", "cmbc");
        hashMapBankCode.put("517636", "cmbc");
        hashMapBankCode.put("622621", "cmbc");
        hashMapBankCode.put("628258", "cmbc");
        hashMapBankCode.put("556610", "cmbc");
        hashMapBankCode.put("622603", "cmbc");
        hashMapBankCode.put("464580", "cmbc");
        hashMapBankCode.put("464581", "cmbc");
        hashMapBankCode.put("523952", "cmbc");
        hashMapBankCode.put("545217", "cmbc");
        hashMapBankCode.put("553161", "cmbc");
        hashMapBankCode.put("356858", "cmbc");
        hashMapBankCode.put("622623", "cmbc");
        hashMapBankCode.put("625911", "cmbc");
        hashMapBankCode.put("377152", "cmbc");
        hashMapBankCode.put("377153", "cmbc");
        hashMapBankCode.put("377158", "cmbc");
        hashMapBankCode.put("377155", "cmbc");
        hashMapBankCode.put("625912", "cmbc");
        hashMapBankCode.put("625913", "cmbc");


        // cgb entries start here. The group mixes four-, six- and seven-character keys.
        hashMapBankCode.put("406365", "cgb");
        hashMapBankCode.put("406366", "cgb");
        hashMapBankCode.put("428911", "cgb");
        hashMapBankCode.put("436768", "cgb");
        hashMapBankCode.put("436769", "cgb");
        hashMapBankCode.put("487013", "cgb");
        hashMapBankCode.put("491032", "cgb");
        hashMapBankCode.put("491034", "cgb");
        hashMapBankCode.put("491035", "cgb");
        hashMapBankCode.put("491036", "cgb");
        hashMapBankCode.put("491037", "cgb");
        hashMapBankCode.put("491038", "cgb");
        hashMapBankCode.put("518364", "cgb");
        hashMapBankCode.put("520152", "cgb");
        hashMapBankCode.put("520382", "cgb");
        hashMapBankCode.put("548844", "cgb");
        hashMapBankCode.put("552794", "cgb");
        hashMapBankCode.put("622555", "cgb");
        hashMapBankCode.put("622556", "cgb");
        hashMapBankCode.put("622557", "cgb");
        hashMapBankCode.put("622558", "cgb");
        hashMapBankCode.put("622559", "cgb");
        hashMapBankCode.put("622560", "cgb");
        hashMapBankCode.put("622568", "cgb");
        hashMapBankCode.put("528931", "cgb");
        // Four-character key, tried first: any number beginning "9111" resolves to cgb
        // immediately.
        hashMapBankCode.put("9111", "cgb");
        hashMapBankCode.put("558894", "cgb");
        hashMapBankCode.put("625072", "cgb");
        hashMapBankCode.put("625071", "cgb");
        hashMapBankCode.put("628260", "cgb");
        hashMapBankCode.put("628259", "cgb");
        hashMapBankCode.put("621462", "cgb");
        hashMapBankCode.put("625805", "cgb");
        hashMapBankCode.put("625806", "cgb");
        hashMapBankCode.put("625807", "cgb");
        hashMapBankCode.put("625808", "cgb");
        hashMapBankCode.put("625809", "cgb");
        hashMapBankCode.put("625810", "cgb");
        hashMapBankCode.put("685800", "cgb");
        hashMapBankCode.put("620037", "cgb");
        // These seven-character keys all start with the six-character key "685800" above, which
        // maps to the same code, so the third lookup step already answers cgb for such numbers and
        // the result is the same either way.
        hashMapBankCode.put("6858000", "cgb");
        hashMapBankCode.put("6858001", "cgb");
        hashMapBankCode.put("6858009", "cgb");
        hashMapBankCode.put("623506", "cgb");

        // pab entries start here; further pab keys appear in two later blocks. Because a HashMap
        // ignores insertion order, splitting a bank's keys across blocks changes nothing unless a
        // key repeats.
        hashMapBankCode.put("412963", "pab");
        hashMapBankCode.put("415752", "pab");
        hashMapBankCode.put("415753", "pab");
        hashMapBankCode.put("622535", "pab");
        hashMapBankCode.put("622536", "pab");
        hashMapBankCode.put("622538", "pab");
        hashMapBankCode.put("622539", "pab");
        hashMapBankCode.put("998800", "pab");
        hashMapBankCode.put("412962", "pab");

        hashMapBankCode.put("622983", "pab");
        hashMapBankCode.put("620010", "pab");


        // cmb entries start here, mostly six-character keys.
        hashMapBankCode.put("356885", "cmb");
        hashMapBankCode.put("356886", "cmb");
        hashMapBankCode.put("356887", "cmb");
        hashMapBankCode.put("356888", "cmb");
        hashMapBankCode.put("356890", "cmb");
        hashMapBankCode.put("402658", "cmb");
        hashMapBankCode.put("410062", "cmb");
        hashMapBankCode.put("439188", "cmb");
        hashMapBankCode.put("439227", "cmb");
        hashMapBankCode.put("468203", "cmb");
        hashMapBankCode.put("479228", "cmb");
        hashMapBankCode.put("479229", "cmb");
        hashMapBankCode.put("512425", "cmb");
        hashMapBankCode.put("521302", "cmb");
        hashMapBankCode.put("524011", "cmb");
        hashMapBankCode.put("356889", "cmb");
        hashMapBankCode.put("545620", "cmb");
        hashMapBankCode.put("545621", "cmb");
        hashMapBankCode.put("545947", "cmb");
        hashMapBankCode.put("545948", "cmb");
        hashMapBankCode.put("552534", "cmb");
        hashMapBankCode.put("552587", "cmb");
        hashMapBankCode.put("622575", "cmb");
        hashMapBankCode.put("622576", "cmb");
        hashMapBankCode.put("622577", "cmb");
        hashMapBankCode.put("622579", "cmb");
        hashMapBankCode.put("622580", "cmb");
        hashMapBankCode.put("545619", "cmb");
        hashMapBankCode.put("622581", "cmb");
        hashMapBankCode.put("622582", "cmb");
        hashMapBankCode.put("622588", "cmb");
        hashMapBankCode.put("622598", "cmb");
        hashMapBankCode.put("622609", "cmb");
        hashMapBankCode.put("690755", "cmb");
        // Five-character key; a number beginning "95555" resolves to cmb in the second step.
        hashMapBankCode.put("95555", "cmb");
        hashMapBankCode.put("545623", "cmb");
        hashMapBankCode.put("621286", "cmb");
        hashMapBankCode.put("620520", "cmb");
        hashMapBankCode.put("621483", "cmb");
        hashMapBankCode.put("621485", "cmb");
        hashMapBankCode.put("621486", "cmb");
        hashMapBankCode.put("628290", "cmb");
        hashMapBankCode.put("622578", "cmb");

        hashMapBankCode.put("621299", "cmb");

        // cib entries start here, beginning with a five-character key matched in the second step.
        hashMapBankCode.put("90592", "cib");
        hashMapBankCode.put("966666", "cib");
        hashMapBankCode.put("622909", "cib");
        hashMapBankCode.put("622908", "cib");
        hashMapBankCode.put("438588", "cib");
        hashMapBankCode.put("438589", "cib");
        hashMapBankCode.put("461982", "cib");
        hashMapBankCode.put("486493", "cib");
        hashMapBankCode.put("486494", "cib");
        hashMapBankCode.put("486861", "cib");
        hashMapBankCode.put("523036", "cib");
        hashMapBankCode.put("451289", "cib");
        hashMapBankCode.put("527414", "cib");
        hashMapBankCode.put("528057", "cib");
        hashMapBankCode.put("622901", "cib");
        // This key was already put earlier with the value icbc; put replaces the value, so after
        // initData a number starting "622902" resolves to cib. Moving this line above the earlier
        // put would reverse the outcome.
        hashMapBankCode.put("622902", "cib");
        hashMapBankCode.put("622922", "cib");
        hashMapBankCode.put("628212", "cib");
        hashMapBankCode.put("451290", "cib");
        hashMapBankCode.put("524070", "cib");
        hashMapBankCode.put("625084", "cib");
        hashMapBankCode.put("625085", "cib");
        hashMapBankCode.put("625086", "cib");
        hashMapBankCode.put("625087", "cib");
        hashMapBankCode.put("548738", "cib");
        hashMapBankCode.put("549633", "cib");
        hashMapBankCode.put("552398", "cib");

        hashMapBankCode.put("625082", "cib");
        hashMapBankCode.put("625083", "cib");
        hashMapBankCode.put("625960", "cib");
        hashMapBankCode.put("625961", "cib");
        hashMapBankCode.put("625962", "cib");
        hashMapBankCode.put("625963", "cib");


        // czb entries start here.
        hashMapBankCode.put("621019", "czb");
        // The same key was put earlier as icbc; this later put replaces it, so numbers starting
        // "622309" resolve to czb once initData has finished.
        hashMapBankCode.put("622309", "czb");

        hashMapBankCode.put("6223091100", "czb");
        hashMapBankCode.put("6223092900", "czb");
        hashMapBankCode.put("6223093310", "czb");
        hashMapBankCode.put("6223093320", "czb");
        hashMapBankCode.put("6223093330", "czb");
        hashMapBankCode.put("6223093370", "czb");
        hashMapBankCode.put("6223093380", "czb");
        hashMapBankCode.put("6223096510", "czb");
        hashMapBankCode.put("6223097910", "czb");
        // This cib key sits among czb lines; the value, not its position in the source, decides
        // the bank returned.
        hashMapBankCode.put("621245", "cib");

        // bosh entries, mostly six-character keys resolved in the third lookup step.
        hashMapBankCode.put("623183", "bosh");
        hashMapBankCode.put("623185", "bosh");
        hashMapBankCode.put("621005", "bosh");
        hashMapBankCode.put("622172", "bosh");
        hashMapBankCode.put("622985", "bosh");
        hashMapBankCode.put("622987", "bosh");
        hashMapBankCode.put("622267", "bosh");
        hashMapBankCode.put("622278", "bosh");
        hashMapBankCode.put("622279", "bosh");
        hashMapBankCode.put("622468", "bosh");
        hashMapBankCode.put("622892", "bosh");
        hashMapBankCode.put("940021", "bosh");
        hashMapBankCode.put("621050", "bosh");
        hashMapBankCode.put("620522", "bosh");
        hashMapBankCode.put("356827", "bosh");
        hashMapBankCode.put("356828", "bosh");
        hashMapBankCode.put("356830", "bosh");
        hashMapBankCode.put("402673", "bosh");
        hashMapBankCode.put("402674", "bosh");
        hashMapBankCode.put("438600", "bosh");
        hashMapBankCode.put("486466", "bosh");
        hashMapBankCode.put("519498", "bosh");
        hashMapBankCode.put("520131", "bosh");
        hashMapBankCode.put("524031", "bosh");
        hashMapBankCode.put("548838", "bosh");
        hashMapBankCode.put("622148", "bosh");
        hashMapBankCode.put("622149", "bosh");
        hashMapBankCode.put("622268", "bosh");
        hashMapBankCode.put("356829", "bosh");
        hashMapBankCode.put("622300", "bosh");
        hashMapBankCode.put("628230", "bosh");
        hashMapBankCode.put("622269", "bosh");
        hashMapBankCode.put("625099", "bosh");
        hashMapBankCode.put("625953", "bosh");
        hashMapBankCode.put("625350", "bosh");
        hashMapBankCode.put("625351", "bosh");
        hashMapBankCode.put("625352", "bosh");
        hashMapBankCode.put("519961", "bosh");
        hashMapBankCode.put("625839", "bosh");


        // bob entries, all six characters.
        hashMapBankCode.put("421317", "bob");
        hashMapBankCode.put("602969", "bob");
        hashMapBankCode.put("621030", "bob");
        hashMapBankCode.put("621420", "bob");
        hashMapBankCode.put("621468", "bob");
        hashMapBankCode.put("623111", "bob");
        hashMapBankCode.put("422160", "bob");
        hashMapBankCode.put("422161", "bob");
        hashMapBankCode.put("622163", "bob");
        hashMapBankCode.put("522001", "bob");
        hashMapBankCode.put("622853", "bob");
        hashMapBankCode.put("628203", "bob");
        hashMapBankCode.put("622851", "bob");
        hashMapBankCode.put("622852", "bob");


        // jlbk entries; two more jlbk keys are added further down.
        hashMapBankCode.put("622865", "jlbk");
        hashMapBankCode.put("940012", "jlbk");
        hashMapBankCode.put("623131", "jlbk");
        hashMapBankCode.put("622178", "jlbk");
        hashMapBankCode.put("622179", "jlbk");
        hashMapBankCode.put("628358", "jlbk");

        // Second pab block; same map, same rules as the first.
        hashMapBankCode.put("621626", "pab");
        hashMapBankCode.put("623058", "pab");
        hashMapBankCode.put("602907", "pab");
        hashMapBankCode.put("622986", "pab");
        hashMapBankCode.put("622989", "pab");

        hashMapBankCode.put("622298", "pab");
        // gzcb entries; more gzcb keys appear near the end of the table.
        hashMapBankCode.put("603445", "gzcb");
        hashMapBankCode.put("622467", "gzcb");
        hashMapBankCode.put("940016", "gzcb");

        hashMapBankCode.put("621463", "gzcb");

        // sjbc entries, all six characters.
        hashMapBankCode.put("621244", "sjbc");
        hashMapBankCode.put("623081", "sjbc");
        hashMapBankCode.put("623108", "sjbc");
        hashMapBankCode.put("566666", "sjbc");
        hashMapBankCode.put("622455", "sjbc");
        hashMapBankCode.put("940039", "sjbc");
        hashMapBankCode.put("622466", "sjbc");
        hashMapBankCode.put("628285", "sjbc");

        // dlcb entries, all six characters.
        hashMapBankCode.put("603708", "dlcb");
        hashMapBankCode.put("622993", "dlcb");
        hashMapBankCode.put("623070", "dlcb");
        hashMapBankCode.put("623069", "dlcb");
        hashMapBankCode.put("623172", "dlcb");
        hashMapBankCode.put("623173", "dlcb");
        hashMapBankCode.put("622383", "dlcb");
        hashMapBankCode.put("622385", "dlcb");
        hashMapBankCode.put("628299", "dlcb");

        hashMapBankCode.put("622440", "jlbk");
        hashMapBankCode.put("940047", "jlbk");
        // Third and largest pab block, again six-character keys only.
        hashMapBankCode.put("531659", "pab");
        hashMapBankCode.put("622157", "pab");
        hashMapBankCode.put("435744", "pab");
        hashMapBankCode.put("435745", "pab");
        hashMapBankCode.put("483536", "pab");
        hashMapBankCode.put("622525", "pab");
        hashMapBankCode.put("622526", "pab");
        hashMapBankCode.put("998801", "pab");
        hashMapBankCode.put("998802", "pab");
        hashMapBankCode.put("528020", "pab");
        hashMapBankCode.put("622155", "pab");
        hashMapBankCode.put("622156", "pab");
        hashMapBankCode.put("526855", "pab");
        hashMapBankCode.put("356869", "pab");
        hashMapBankCode.put("356868", "pab");
        hashMapBankCode.put("625360", "pab");
        hashMapBankCode.put("625361", "pab");
        hashMapBankCode.put("628296", "pab");
        hashMapBankCode.put("625825", "pab");
        hashMapBankCode.put("625823", "pab");

        hashMapBankCode.put("627069", "pab");
        hashMapBankCode.put("627068", "pab");
        hashMapBankCode.put("627066", "pab");
        hashMapBankCode.put("627067", "pab");

        hashMapBankCode.put("622955", "sjbc");

        // Mixed block: later additions for ccb and boc. Each value must be one of the codes that
        // hashMapBankName knows, otherwise onClick would pass a null bank name.
        hashMapBankCode.put("622381", "ccb");
        hashMapBankCode.put("622675", "ccb");
        hashMapBankCode.put("622676", "ccb");
        hashMapBankCode.put("622677", "ccb");
        hashMapBankCode.put("622382", "ccb");
        hashMapBankCode.put("621487", "ccb");
        hashMapBankCode.put("621083", "ccb");
        hashMapBankCode.put("621741", "boc");
        hashMapBankCode.put("623040", "boc");
        hashMapBankCode.put("620202", "boc");
        hashMapBankCode.put("620203", "boc");

        hashMapBankCode.put("625136", "boc");
        hashMapBankCode.put("621782", "boc");
        hashMapBankCode.put("623309", "boc");
        hashMapBankCode.put("621084", "ccb");
        hashMapBankCode.put("620107", "ccb");

        // Late icbc, boc and ceb additions follow; only the key and value matter, not which block
        // they are in.
        hashMapBankCode.put("625017", "icbc");
        hashMapBankCode.put("625018", "icbc");
        hashMapBankCode.put("625019", "icbc");
        hashMapBankCode.put("622346", "boc");
        hashMapBankCode.put("622347", "boc");
        hashMapBankCode.put("622348", "boc");
        hashMapBankCode.put("621041", "boc");


        hashMapBankCode.put("622657", "ceb");
        hashMapBankCode.put("622685", "ceb");
        hashMapBankCode.put("622659", "ceb");
        hashMapBankCode.put("622687", "ceb");
        hashMapBankCode.put("625978", "ceb");
        hashMapBankCode.put("625980", "ceb");
        hashMapBankCode.put("625981", "ceb");
        hashMapBankCode.put("625979", "ceb");
        hashMapBankCode.put("356839", "ceb");
        hashMapBankCode.put("356840", "ceb");
        hashMapBankCode.put("406252", "ceb");
        hashMapBankCode.put("406254", "ceb");
        hashMapBankCode.put("425862", "ceb");
        hashMapBankCode.put("481699", "ceb");
        hashMapBankCode.put("524090", "ceb");
        hashMapBankCode.put("543159", "ceb");
        hashMapBankCode.put("622161", "ceb");
        hashMapBankCode.put("622570", "ceb");
        hashMapBankCode.put("622650", "ceb");
        hashMapBankCode.put("622655", "ceb");
        hashMapBankCode.put("622658", "ceb");
        hashMapBankCode.put("625975", "ceb");
        hashMapBankCode.put("625977", "ceb");
        hashMapBankCode.put("628201", "ceb");
        hashMapBankCode.put("628202", "ceb");
        hashMapBankCode.put("625976", "ceb");
        hashMapBankCode.put("625339", "ceb");
        hashMapBankCode.put("622801", "ceb");

        // Second hxb block, six-character keys.
        hashMapBankCode.put("523959", "hxb");
        hashMapBankCode.put("528709", "hxb");
        hashMapBankCode.put("539867", "hxb");
        hashMapBankCode.put("539868", "hxb");
        hashMapBankCode.put("622637", "hxb");
        hashMapBankCode.put("622638", "hxb");
        hashMapBankCode.put("628318", "hxb");
        hashMapBankCode.put("528708", "hxb");
        hashMapBankCode.put("622636", "hxb");
        hashMapBankCode.put("625967", "hxb");
        hashMapBankCode.put("625968", "hxb");
        hashMapBankCode.put("625969", "hxb");


        hashMapBankCode.put("625050", "gzcb");
        hashMapBankCode.put("625836", "gzcb");
        hashMapBankCode.put("628367", "gzcb");
        // Last entry of the prefix table; hashMapBankName must be filled after this point only
        // because initData fills it next, and onClick reads both only after initData has returned.
        hashMapBankCode.put("623251", "ccb");

        // Code-to-display-name table, built after the prefix table. Each code used as a value
        // above has an entry here; a new bank code added to hashMapBankCode needs a matching line
        // here, or onClick would send a null "bankName" extra.
        hashMapBankName = new HashMap<String, String>();
        // Values are the Chinese display names shown to the user and passed unchanged to the next
        // screen.
        hashMapBankName.put("icbc", "工商银行");
        hashMapBankName.put("abc", "农业银行");
        hashMapBankName.put("ccb", "建设银行");
        hashMapBankName.put("bcm", "交通银行");
        hashMapBankName.put("boc", "中国银行");
        hashMapBankName.put("cmb", "招商银行");
        hashMapBankName.put("bob", "北京银行");
        hashMapBankName.put("dlcb", "大连银行");
        hashMapBankName.put("cgb", "广发银行");
        hashMapBankName.put("gzcb", "广州银行");
        hashMapBankName.put("hxb", "华夏银行");
        hashMapBankName.put("jlbk", "吉林银行");
        hashMapBankName.put("spdb", "浦发银行");
        hashMapBankName.put("bosh", "上海银行");
        hashMapBankName.put("pab", "平安银行");
        hashMapBankName.put("sjbc", "盛京银行");
        hashMapBankName.put("cib", "兴业银行");
        hashMapBankName.put("czb", "浙商银行");
        hashMapBankName.put("ceb", "光大银行");
        hashMapBankName.put("cmbc", "民生银行");
        hashMapBankName.put("psbc", "中国邮储");
        hashMapBankName.put("cncb", "中信银行");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with the onPause call below so the analytics SDK can record the time this screen
        // spends in the foreground; both calls use this activity as the key.
        AVAnalytics.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the foreground period started in onResume; skipping it would leave the analytics
        // session for this screen open.
        AVAnalytics.onPause(this);
    }

}
