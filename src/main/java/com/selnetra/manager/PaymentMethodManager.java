/*
 * Keeps one lazily created, shared list of payment methods: loadData merges three built-in entries
 * of types 1 to 3 with rows read through DBManager and sorts them by seq. Changes are saved to the
 * database and then the list is rebuilt by loadData; apart from updatePaymentMethods, the rebuild
 * happens only after a successful save. getSelectablePaymentMethodList and getDefaultPaymentMethod
 * read the switched-on entries, and getPaymentMethodName maps the built-in types to string
 * resources.
 */
package com.selnetra.manager;

import android.content.Context;

import com.selnetra.JDDD.R;
import com.selnetra.db.DBManager;
import com.selnetra.domain.model.PaymentMethod;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PaymentMethodManager {

    private static PaymentMethodManager m_PaymentMethodManager;
    /**
     * Replaced by a new list on each loadData, so a list obtained earlier from
     * getPaymentMethodList does not show later changes; kept in ascending seq order.
     */
    private List<PaymentMethod> m_PaymentMethodList;

    public static PaymentMethodManager getInstance() {
        if(m_PaymentMethodManager == null) {
            m_PaymentMethodManager = new PaymentMethodManager();
        }
        return m_PaymentMethodManager;
    }

    private PaymentMethodManager() {
        loadData();
    }

    public void reload() {
        loadData();
    }

    /**
     * Starts from the three built-in entries, each on and with seq equal to its type, overlays
     * stored rows of the same type, appends stored custom rows, then sorts by seq.
     */
    private void loadData() {
        m_PaymentMethodList = new ArrayList<>();
        PaymentMethod method1 = new PaymentMethod();
        method1.setType(1);
        method1.setName("");
        method1.setSeq(1);
        method1.setOn(true);
        m_PaymentMethodList.add(method1);
        PaymentMethod method2 = new PaymentMethod();
        method2.setType(2);
        method2.setName("");
        method2.setSeq(2);
        method2.setOn(true);
        m_PaymentMethodList.add(method2);
        PaymentMethod method3 = new PaymentMethod();
        method3.setType(3);
        method3.setName("");
        method3.setSeq(3);
        method3.setOn(true);
        m_PaymentMethodList.add(method3);
        List<PaymentMethod> paymentMethodList = DBManager.getInstance().getPaymentMethodList();
        // Stored rows are matched against these three by type only; a row of any other type is
        // treated as custom.
        PaymentMethod[] defaultMethods = {method1, method2, method3};
        // Unnumbered custom rows are numbered from after the highest stored seq, but from at least
        // 4, so they follow the built-in entries; for example stored seqs 2 and 7 give 8.
        int seq = 4;
        for(PaymentMethod method : paymentMethodList) {
            seq = Math.max(seq, method.getSeq() + 1);
        }
        for(PaymentMethod method : paymentMethodList) {
            boolean matched = false;
            for(PaymentMethod defaultMethod : defaultMethods) {
                // A stored row for a built-in type supplies its id, its on state and any nonzero
                // seq, while the name stays as set above; a switched-off built-in entry stays in
                // the list, unlike a custom one.
                if(defaultMethod.getType() == method.getType()) {
                    defaultMethod.setId(method.getId());
                    defaultMethod.setOn(method.isOn());
                    int methodSeq = method.getSeq();
                    if(methodSeq != 0) {
                        defaultMethod.setSeq(methodSeq);
                    }
                    matched = true;
                    break;
                }
            }
            // Custom rows are kept only while on, so a deleted custom method drops out of the
            // list. Rows without a seq get numbers after the highest stored seq (at least 4), in
            // database order. For example, two unsorted custom rows become seq 4 and 5.
            if(!matched && method.isOn()) {
                if(method.getSeq() == 0) {
                    method.setSeq(seq);
                    seq++;
                }
                m_PaymentMethodList.add(method);
            }
        }
        // Ascending seq by subtraction; Collections.sort is stable, so entries with equal seq keep
        // their insertion order.
        Collections.sort(m_PaymentMethodList, (o1, o2) -> o1.getSeq() - o2.getSeq());
    }

    public List<PaymentMethod> getPaymentMethodList() {
        return m_PaymentMethodList;
    }

    public List<PaymentMethod> getSelectablePaymentMethodList() {
        List<PaymentMethod> list = new ArrayList<>();
        for(PaymentMethod method : m_PaymentMethodList) {
            if(method.isOn()) {
                list.add(method);
            }
        }
        return list;
    }

    /**
     * Out-of-range indexes return false with nothing changed; otherwise updateDB renumbers and
     * saves the swapped list.
     */
    public boolean swap(int index1, int index2) {
        if(index1 < 0 || index2 < 0 || index1 >= m_PaymentMethodList.size() || index2 >= m_PaymentMethodList.size()) {
            return false;
        }
        PaymentMethod method = m_PaymentMethodList.get(index1);
        m_PaymentMethodList.set(index1, m_PaymentMethodList.get(index2));
        m_PaymentMethodList.set(index2, method);
        return updateDB();
    }

    /**
     * Custom methods use type 0 and get no id or seq here; loadData numbers a stored row whose seq
     * is 0 after the others.
     */
    public boolean addPaymentMethod(String name) {
        if(name == null || name.isEmpty()) {
            return false;
        }
        PaymentMethod method = new PaymentMethod();
        method.setType(0);
        method.setName(name);
        method.setOn(true);
        return updateDB(method);
    }

    /**
     * Only custom methods can be deleted: the row is saved switched off, and loadData then leaves
     * it out of the list.
     */
    public boolean deletePaymentMethod(PaymentMethod method) {
        if(method.getType() != 0) {
            return false;
        }
        method.setOn(false);
        return updateDB(method);
    }

    public boolean updatePaymentMethod(PaymentMethod method, boolean on) {
        if(method.getType() == 0) {
            return false;
        }
        method.setOn(on);
        return updateDB(method);
    }

    /**
     * Gives each entry its list position as seq, starting at 1, saving in order and stopping at
     * the first failed save. For example, after swapping indexes 0 and 2 of A, B, C, entry C gets
     * seq 1, B gets 2 and A gets 3.
     */
    private boolean updateDB() {
        DBManager dbManager = DBManager.getInstance();
        boolean result = true;
        int seq = 1;
        for(PaymentMethod paymentMethod : m_PaymentMethodList) {
            paymentMethod.setSeq(seq);
            result = dbManager.updatePaymentMethod(paymentMethod);
            if(!result) {
                break;
            }
            seq++;
        }
        if(result) {
            loadData();
        }
        return result;
    }

    private boolean updateDB(PaymentMethod method) {
        boolean result = DBManager.getInstance().updatePaymentMethod(method);
        if(result) {
            loadData();
        }
        return result;
    }

    /**
     * Types other than 1 to 3, including custom type 0, get an empty string.
     */
    public String getPaymentMethodName(Context context, int type) {
        switch(type) {
            case 1:
                return context.getResources().getString(R.string.payment_cash);
            case 2:
                return context.getResources().getString(R.string.payment_alipay);
            case 3:
                return context.getResources().getString(R.string.payment_wechat);
            default:
                return "";
        }
    }

    /**
     * When nothing is switched on, falls back to a new type-1 entry with seq 1 that is in neither
     * the list nor the database.
     */
    public PaymentMethod getDefaultPaymentMethod() {
        List<PaymentMethod> selectableList = getSelectablePaymentMethodList();
        if(selectableList.size() > 0) {
            return selectableList.get(0);
        } else {
            PaymentMethod method = new PaymentMethod();
            method.setType(1);
            method.setName("");
            method.setSeq(1);
            return method;
        }
    }

    /**
     * Deletes every stored row, saves each given one while ignoring individual results, then
     * rebuilds the list.
     */
    public void updatePaymentMethods(List<PaymentMethod> methods) {
        DBManager.getInstance().deleteAllPaymentMethod();
        for(PaymentMethod method : methods) {
            DBManager.getInstance().updatePaymentMethod(method);
        }
        loadData();
    }

}
