/*
 * Lets the user enter or edit one expense (recipient, amount, date, note) and writes it through
 * the expense DAO obtained from MainActivity. onCreate reads the operation type and a JSON-encoded
 * Expense from the arguments. onCreateView inflates the form and binds its views, and
 * onViewCreated builds the date picker and, in update mode, fills the form from that Expense. A
 * tap on save validates the input, copies the fields back into the same Expense object and either
 * updates or inserts it, returning to the previous screen on success. Dates are shown as
 * dd/MM/yyyy but stored as yyyy-MM-dd HH:mm:ss.
 */
package app.billing;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import app.billing2.Expense;
import app.util.AppUtils;
import app.util.ScreenTracker;

import com.alrelix.developer.biller.MainActivity;
import com.goldfieldtech.retailbarcode.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AddExpenseFragment extends BaseFileFragment implements View.OnClickListener {

    private View rootView = null;
    private EditText toWhomField, amountField, dateField, notesField;
    private Button saveButton;
    private DatePickerDialog datePickerDialog;
    private SimpleDateFormat dateFormat;
    private String toWhom = "", dateText = "", notes = "";
    private double amount = 0;
    /**
     * Starts empty for the add case and is replaced from the arguments in onCreate. The same
     * instance is filled and saved in onClick, so in update mode any fields this form doesn't set
     * keep their decoded values.
     */
    private Expense expense = new Expense();
    /**
     * Only the value 1 selects update mode in setupDatePicker and onClick; any other value,
     * including the default 3, saves a new record.
     */
    private int operationType = 3; //1-update,3-add

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            if (getArguments() != null) {
                // Bundle.getInt returns 0 when the key is missing, which falls through to the
                // insert path.
                operationType = getArguments().getInt("operation_type");
                expense = AppUtils.fromJson(getArguments().getString("expense_data"), Expense.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        try {
            ScreenTracker.currentScreen = this.getClass().getName();
            view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_add_expense, null);
            rootView = view;
            ((MainActivity) getActivity()).setHeaderText(getString(R.string.add_expense));
            ((MainActivity) getActivity()).lockDrawer();
            ((MainActivity) getActivity()).setSideMenuSelection(MainActivity.sideMenuExpensesText);
            // Views must be bound here before onViewCreated runs setupDatePicker, which writes
            // into them.
            findViews(view);
            setClickListeners();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
    }

    private void setClickListeners() {
        try {
            dateField.setOnClickListener(this);
            saveButton.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void findViews(View view) {
        try {
            toWhomField = (EditText) view.findViewById(R.id.edt_to_whom);
            amountField = (EditText) view.findViewById(R.id.edt_amount);
            dateField = (EditText) view.findViewById(R.id.edt_date_time);
            // With no input type the soft keyboard doesn't open, so the field acts only as a
            // trigger for the date picker dialog in onClick.
            dateField.setInputType(InputType.TYPE_NULL);
            notesField = (EditText) view.findViewById(R.id.edt_notes);
            saveButton = (Button) view.findViewById(R.id.btn_save);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupDatePicker();
    }

    private void setupDatePicker() {
        try {
            // The same formatter is reused by the picker callback, so the initial text and every
            // picked date both use dd/MM/yyyy.
            dateFormat = new SimpleDateFormat("dd/MM/yyyy");
            Date date = new Date();
            dateField.setText(dateFormat.format(date));
            Calendar newCalendar = Calendar.getInstance();
            // The dialog opens on today's year, month and day; monthOfYear from the callback is
            // zero-based, matching what Calendar.set expects.
            datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    Calendar newDate = Calendar.getInstance();
                    newDate.set(year, monthOfYear, dayOfMonth);
                    dateField.setText(dateFormat.format(newDate.getTime()));
                }
            }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
            // Caps the picker at the current moment so no future date can be chosen.
            datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
            // Update mode retitles the screen and prefills every field, replacing the default of
            // today's date set above.
            if (operationType == 1) {
                ((MainActivity) getActivity()).setHeaderText(getString(R.string.update_expense));
                saveButton.setText(getString(R.string.UPDATE));
                toWhom = expense.getToWhom();
                amount = expense.getAmount();
                // The stored timestamp is converted to the form's dd/MM/yyyy display so it
                // round-trips through the reverse conversion in onClick.
                dateText = AppUtils.convertDateFormat(expense.getCreatedDate(), "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy");
                notes = expense.getNote();
                toWhomField.setText(toWhom);
                amountField.setText(AppUtils.formatDecimal(amount));
                dateField.setText(dateText);
                notesField.setText(notes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.btn_save:
                    try {
                        // Parsing below relies on validateInput having rejected empty, '.' and
                        // zero amounts; any other unparsable text throws and is caught by the
                        // inner handler, leaving the record unsaved.
                        if (validateInput()) {
                            AppUtils.hideKeyboardFromView(v, getActivity());
                            toWhom = toWhomField.getText().toString();
                            amount = Double.parseDouble(amountField.getText().toString());
                            dateText = dateField.getText().toString();
                            notes = notesField.getText().toString();

                            expense.setToWhom(toWhom);
                            expense.setAmount(amount);
                            // The form holds only a day, so the stored value is the picked day
                            // converted to the yyyy-MM-dd HH:mm:ss pattern.
                            expense.setCreatedDate(AppUtils.convertDateFormat(dateText, "dd/MM/yyyy", "yyyy-MM-dd HH:mm:ss"));
                            expense.setNote(notes);

                            if (operationType == 1) {
                                // updateExpense's result counts as success when above zero, while
                                // the insert branch below needs a positive id.
                                if (MainActivity.getExpenseDao(getActivity()).updateExpense(expense) > 0) {
                                    AppUtils.showToast(getActivity(), getString(R.string.expense_saved_successfully));
                                    getActivity().onBackPressed();
                                } else {
                                    AppUtils.showToast(getActivity(), getString(R.string.something_went_wrong));
                                }
                            } else {
                                long id = MainActivity.getExpenseDao(getActivity()).insertExpense(expense);
                                if (id > 0) {
                                    AppUtils.showToast(getActivity(), getString(R.string.expense_saved_successfully));
                                    getActivity().onBackPressed();
                                } else {
                                    AppUtils.showToast(getActivity(), getString(R.string.something_went_wrong));
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.edt_date_time:
                    // Shows the dialog built in setupDatePicker; its callback writes the chosen
                    // date back into dateField.
                    datePickerDialog.show();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * validate the edit texts
     */
    private boolean validateInput() {
        boolean valid = false;
        try {
            // Both fields are checked even when the first fails, so each invalid field gets its
            // own error; a bare '.' counts as empty.
            if (!TextUtils.isEmpty(toWhomField.getText().toString())
                    && !toWhomField.getText().toString().equals(".")) {
                valid = true;
            } else {
                toWhomField.setError(getString(R.string.plz_enter_to_whom));
                valid = false;
            }
            if (!TextUtils.isEmpty(amountField.getText().toString())
                    && !amountField.getText().toString().equals(".")) {
                // A zero amount such as '0' or '0.00' is rejected with the same message as an
                // empty one; non-numeric text throws here and the catch returns false.
                if (Double.parseDouble(amountField.getText().toString()) == 0) {
                    valid = false;
                    amountField.setError(getString(R.string.plz_enter_amount));
                }
            } else {
                valid = false;
                amountField.setError(getString(R.string.plz_enter_amount));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return valid;
    }
}
