package com.ly.buildhome.adapter.mine;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.ly.buildhome.R;
import com.ly.buildhome.model.bank.loan.CedritModel;

import java.util.List;

/**
 * Risk list of a credit report: one group per risk (its title), and under group i the entries of
 * children.get(i), one "name：value" row each.
 */
public class NormalExpandableListAdapter extends BaseExpandableListAdapter {
    private List<CedritModel.RiskModel> groups;
    /**
     * children.get(i) belongs to groups.get(i). The list may be shorter than groups or hold nulls,
     * which count as no children.
     */
    private List<List<CedritModel.RiskModel.BodyBean>> children;
    /**
     * Optional; told the group position each time a group expands.
     */
    private OnGroupExpandedListener onGroupExpandedListener;

    public NormalExpandableListAdapter(List<CedritModel.RiskModel> groups, List<List<CedritModel.RiskModel.BodyBean>> children) {
        this.groups = groups;
        this.children = children;
    }

    public void setOnGroupExpandedListener(OnGroupExpandedListener onGroupExpandedListener) {
        this.onGroupExpandedListener = onGroupExpandedListener;
    }

    @Override
    public int getGroupCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Guards the out-of-range or null cases so such a group shows with no rows.
        if (children == null || groupPosition >= children.size() || children.get(groupPosition) == null) {
            return 0;
        }
        return children.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Ids are plain positions, so the group and child lists must keep their order while shown.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Rows are reused when the list passes one back; only the text is reset.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_credit_risk_group, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_item_credit_risk_group)).setText(groups.get(groupPosition).getTitle());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_credit_risk_child, parent, false);
        }
        CedritModel.RiskModel.BodyBean bean = children.get(groupPosition).get(childPosition);
        ((TextView) convertView.findViewById(R.id.tv_item_credit_risk_child)).setText(bean.getName() + "：" + bean.getValue());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows are read-only.
        return false;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
        if (onGroupExpandedListener != null) {
            onGroupExpandedListener.onGroupExpanded(groupPosition);
        }
    }
}
