/*
 * Shows group search results as RecyclerView rows and highlights the current keyword in each
 * group's subject and intro. SearchGroupFragment calls setKeyword, addGroups and clearGroups, and
 * every add or clear redraws the whole list. When the keyword parses as a number, the first row
 * shows the group id in place of the intro. Tapping a row opens GroupProfileActivity with the
 * group id read back from the row's tag.
 */
package com.calrelor.ginger.ui.group;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calrelor.ginger.R;
import com.calrelor.ginger.protocol.group.ProtocolSearchGroup;
import com.calrelor.ginger.ui.base.HighlightedTextView;

import java.util.ArrayList;
import java.util.List;

public class SearchGroupAdapter extends
  RecyclerView.Adapter<SearchGroupAdapter.SearchGroupViewHolder> {
  private static final String TAG = "Ginger.SearchGroupResultAdapter";

  /**
   * Null until setKeyword is first called; after that, setKeyword turns both null and empty input
   * into "".
   */
  private String keyword;

  private List<ProtocolSearchGroup> groups = new ArrayList<ProtocolSearchGroup>();
  /**
   * Resolved once in the constructor and passed to every setHighlight call.
   */
  private int highlightColor;

  public static final class SearchGroupViewHolder extends
    RecyclerView.ViewHolder {
    public SimpleDraweeView avatarView;
    public HighlightedTextView nameView;
    public HighlightedTextView introView;
    public TextView introTitleView;

    public SearchGroupViewHolder(View itemView) {
      super(itemView);
      avatarView = (SimpleDraweeView) itemView
        .findViewById(R.id.group_avatar_iv);
      nameView = (HighlightedTextView) itemView
        .findViewById(R.id.group_name_tv);
      introView = (HighlightedTextView) itemView
        .findViewById(R.id.group_intro_tv);
      introTitleView = (TextView) itemView
        .findViewById(R.id.group_intro_title_tv);
    }
  }

  public SearchGroupAdapter(Context context) {
    highlightColor = context.getResources().getColor(
      R.color.search_highlight);
  }

  public void setKeyword(String key) {
    this.keyword = TextUtils.isEmpty(key) ? "" : key;
  }

  @Override
  public SearchGroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(
      R.layout.search_group_item, parent, false);
    return new SearchGroupViewHolder(view);
  }

  @Override
  public void onBindViewHolder(SearchGroupViewHolder holder, int position) {
    ProtocolSearchGroup group = groups.get(position);
    holder.avatarView.setImageURI(Uri.parse(group.avatar));
    holder.nameView.setHighlight(group.subject, keyword, highlightColor);
    holder.nameView.refreshText();
    // The keyword "12345" gives getKeywordId 12345, so row 0 highlights its id under the search_id
    // title. Other rows, and any non-numeric keyword such as "abc", show the intro under
    // search_intro.
    if (position == 0 && getKeywordId() != null) {
      holder.introView.setHighlight(String.valueOf(group.id), keyword,
        highlightColor);
      holder.introTitleView.setText(R.string.search_id);
    } else {
      holder.introView.setHighlight(group.intro, keyword, highlightColor);
      holder.introTitleView.setText(R.string.search_intro);
    }
    holder.introView.refreshText();
    // The shared click listener reads this tag back and casts it to Long, so the tag must hold the
    // boxed group id.
    holder.itemView.setTag(group.id);
    holder.itemView.setOnClickListener(itemClickListener);
  }

  /**
   * Returns null for a null or empty keyword and for any text that Long.valueOf rejects, for
   * example "12a" or a number beyond the long range. The exception is dropped on purpose, because
   * null already means "not an id search".
   */
  public Long getKeywordId() {
    Long id = null;
    if (!TextUtils.isEmpty(keyword)) {
      try {
        id = Long.valueOf(keyword);
      } catch (Exception e) {
      }
    }
    return id;
  }

  /**
   * One listener serves all rows. It finds the group from the view's tag, not from the adapter
   * position.
   */
  private View.OnClickListener itemClickListener = new View.OnClickListener() {

    @Override
    public void onClick(View v) {
      Intent i = new Intent(v.getContext(), GroupProfileActivity.class);
      Long gid = (Long) v.getTag();
      i.putExtra("intent_group_id", gid);
      v.getContext().startActivity(i);
    }
  };

  /**
   * Appends to the existing list, so pages of results build up until clearGroups. A null list adds
   * nothing but still triggers a refresh.
   */
  public void addGroups(List<ProtocolSearchGroup> groups) {
    if (groups != null) {
      this.groups.addAll(groups);
    }
    notifyDataSetChanged();
  }

  public void clearGroups() {
    this.groups.clear();
    notifyDataSetChanged();
  }

  @Override
  public int getItemCount() {
    return groups.size();
  }
}
