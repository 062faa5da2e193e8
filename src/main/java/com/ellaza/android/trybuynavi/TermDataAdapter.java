/*
 * Feeds a two-level expandable list from vectors of TermDataInfo obtained through MapbarJNI: a
 * world and city tree when the type is 0, and a POI type tree for any other type. init fills the
 * group vector. performAction, called with a clicked group position, loads that group's children
 * into one shared child vector and records the group in currentGroup. Because of that, child
 * counts and names are reported only for that one group. The getValue overloads return the entry
 * at a position and, for type 0, refresh its bEffective flag from a data file check.
 */
package com.ellaza.android.trybuynavi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellaza.android.CityContainer;
import com.ellaza.android.MapbarJNI;
import com.ellaza.android.PoiTypeObject;
import com.ellaza.android.TermDataInfo;

import java.util.Vector;

public class TermDataAdapter extends BaseExpandableListAdapter
{
	/**
	 * Group rows, replaced on each init call; null until a lookup succeeds, in which case
	 * getGroupCount reports 0.
	 */
	private Vector<TermDataInfo>  vContainer;
	/**
	 * Children of the one group last loaded by performAction; shared by every group, so it is only
	 * meaningful together with currentGroup.
	 */
	private Vector<TermDataInfo> vChildContainer;
	/**
	 * Position of the group whose children sit in vChildContainer; -1 until performAction succeeds
	 * once, so no group reports children before then.
	 */
	private int currentGroup = -1;
	
	/**
	 * 0 selects the world/city lookups in init, performAction and getValue; any other value
	 * selects the POI type lookups.
	 */
	private int termdata_type = 0;
	private boolean termdata_normal = true;
	
	
	private LayoutInflater mInflater;
	private class ViewHolder{
		TextView item_text;
		TextView parent_item_text;
		ImageView icon;
	}
	private Context mContext;
	public TermDataAdapter(Context context)
	{
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}
	
	/**
	 * Must run before the list is shown, since the group and child methods read vContainer. A
	 * failed lookup leaves vContainer as it was.
	 */
	public void init(int type,boolean normal)
	{
		this.termdata_type = type;
		this.termdata_normal = normal;
		if(termdata_type == 0)
		{
			int worldID = MapbarJNI.getInstance(mContext).getWorldRoot();
			CityContainer mCityContainer = MapbarJNI.getInstance(mContext).getWorldManager(worldID);
			if(mCityContainer != null)
			{
				vContainer = mCityContainer.getContainer();
				// When normal is false, the first entry is removed from the vector the container
				// returned, so group 0 becomes what was entry 1.
				if(!normal)
				{
					if(vContainer!=null && !vContainer.isEmpty())
						vContainer.remove(0);
				}
			}
		}
		else
		{
			// termdata_normal is passed straight through to the POI type lookup; for this type it
			// does not remove any entry.
			PoiTypeObject mBigPoiTypeObject = MapbarJNI.getInstance(mContext).getBigPoiType(termdata_normal);
			if(mBigPoiTypeObject!=null)
				vContainer = mBigPoiTypeObject.getTypes();
		}
	}
	/**
	 * 
	 * @param groupPosition the position of the group
	 * @return the group's string
	 */
	private String getGroupName(int groupPosition)
	{
		if(vContainer!=null)
		{
			int size = vContainer.size();
			// Only the upper bound is checked here; past the end the method returns null instead
			// of throwing.
			if(groupPosition < size)
			{
				TermDataInfo mTermDataInfo = vContainer.elementAt(groupPosition);
				return mTermDataInfo.name;
			}
		}
		return null;
	}
	/**
	 * 
	 * @param groupPosition the position of the group which the child belong to
	 * @param childPosition the position of the child
	 * @return the child's string
	 */
	private String getChildName(int groupPosition,int childPosition)
	{
		// A group other than currentGroup gets null even if vChildContainer is loaded, which keeps
		// children from appearing under the wrong group.
		if(vChildContainer!=null && groupPosition == currentGroup)
		{
			int childSize = vChildContainer.size();
			if(childPosition < childSize)
			{
				TermDataInfo mTermDataInfo = vChildContainer.elementAt(childPosition);
				return mTermDataInfo.name;
			}
		}
		return null;
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		
		return getChildName(groupPosition,childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		int childCount = 0;
		// For example, after performAction(3) succeeds, getChildrenCount(3) returns the child
		// vector size and getChildrenCount(2) returns 0.
		if(vChildContainer!=null && groupPosition == currentGroup)
		{
			childCount = vChildContainer.size();
		}
		return childCount;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		// Unlike getChildName, this reads vChildContainer by child position alone and does not
		// check the group. It relies on the list asking only for children that getChildrenCount
		// allowed.
		TermDataInfo mTermDataInfo = vChildContainer.elementAt(childPosition);
		if (convertView == null) {
		convertView = mInflater.inflate(R.layout.expandablelist_children_item,
									null);
			holder = new ViewHolder();
			holder.item_text =
						(TextView)convertView.findViewById(R.id.expandablelist_text);
			holder.parent_item_text =
				(TextView)convertView.findViewById(R.id.expandablelist_parent_text);
			holder.icon = (ImageView) convertView.findViewById(R.id.expandablelist_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.item_text.setText(mTermDataInfo.name);
		holder.icon.setImageResource(R.drawable.button_indicator_next);
		holder.icon.setTag("IMAGE_VIEW");
		return convertView;
	}

	@Override
	public Object getGroup(int groupPosition) {
		
		return getGroupName(groupPosition);
	}

	@Override
	public int getGroupCount() {
		
		int groupsSize = 0;
		if(vContainer!=null)
		{
			groupsSize = vContainer.size();
		}
		return groupsSize;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The row's ViewHolder is reused through the view tag, so a recycled group row only has
		// its text replaced.
		TermDataInfo mTermDataInfo = vContainer.elementAt(groupPosition);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.expandablelist_groups_item,
										null);
			holder = new ViewHolder();
			holder.item_text =
					(TextView)convertView.findViewById(R.id.expandablelist_text);
			holder.parent_item_text =
					(TextView)convertView.findViewById(R.id.expandablelist_parent_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String groupName = mTermDataInfo.name;
		holder.item_text.setText(groupName);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are the positions themselves (see getGroupId and getChildId), so they stay stable
		// only while the vectors are not reordered.
		return true;
	}
	
	/**
	 * 
	 * @param groupPosition the group's position that clicked
	 * @return if get child data
	 */
	public boolean performAction(int groupPosition)
	{
		// Cleared first. On a false return it holds null or whatever the last lookup returned,
		// while currentGroup keeps its previous value.
		vChildContainer = null;
		TermDataInfo mTermDataInfo = vContainer.elementAt(groupPosition);
		if(termdata_type==0)
		{
			// For the world tree, the group entry's arg1 is used as the id of the sub-container
			// that holds its children.
			CityContainer mCityContainer = MapbarJNI.getInstance(mContext).getWorldManager(mTermDataInfo.arg1);
			if(mCityContainer != null)
			{
				vChildContainer = mCityContainer.getContainer();
				if(vChildContainer!=null && !vChildContainer.isEmpty())
				{
					currentGroup = groupPosition;
				}
				else
				{
					// An empty child list falls back to getWorldItem with the entry's arg1 and
					// name, but only while ResultContainer.isCitySetGet is set. Otherwise the
					// group is reported as having no children.
					if(ResultContainer.isCitySetGet)
					{
						mCityContainer = MapbarJNI.getInstance(mContext)
							.getWorldItem(mTermDataInfo.arg1,mTermDataInfo.name);
						if(mCityContainer != null)
						{
							vChildContainer = mCityContainer.getContainer();
							if(vChildContainer!=null && !vChildContainer.isEmpty())
							{
								currentGroup = groupPosition;
							}
							else
							{
								return false;
							}
						}
						else
						{
							return false;
						}
					}
					else
					{
						return false;
					}
				}
			}
			else
			{
				// Same fallback as above, used when getWorldManager returns no container at all.
				if(ResultContainer.isCitySetGet)
				{
					mCityContainer = MapbarJNI.getInstance(mContext)
						.getWorldItem(mTermDataInfo.arg1,mTermDataInfo.name);
					if(mCityContainer != null)
					{
						vChildContainer = mCityContainer.getContainer();
						if(vChildContainer!=null && !vChildContainer.isEmpty())
						{
							currentGroup = groupPosition;
						}
						else
						{
							return false;
						}
					}
					else
					{
						return false;
					}
				}
				else
				{
					return false;
				}
			}
		}
		else
		{
			PoiTypeObject mSmallPoiTypeObject = null;
			// The second argument to getSmallPoiType is 1 while ResultContainer.isEditFavoriteGet
			// is set, and 0 otherwise.
			if(ResultContainer.isEditFavoriteGet)
				mSmallPoiTypeObject = MapbarJNI.getInstance(mContext).getSmallPoiType(mTermDataInfo.arg1,1);
			else
				mSmallPoiTypeObject = MapbarJNI.getInstance(mContext).getSmallPoiType(mTermDataInfo.arg1,0);
			if(mSmallPoiTypeObject!=null)
			{
				vChildContainer = mSmallPoiTypeObject.getTypes();
				if(vChildContainer!=null && !vChildContainer.isEmpty())
					currentGroup = groupPosition;
				else
					return false;
			}
			else
			{
				return false;
			}
		}
		return true;
	}
	
	/**
	 * groupPosition is ignored; the entry comes from whichever group performAction loaded last.
	 */
	public TermDataInfo getValue(int groupPosition,int childPosition)
	{
		TermDataInfo info = null;
		if(vChildContainer != null && childPosition < vChildContainer.size() )
		{
			info = vChildContainer.elementAt(childPosition);
			// The bEffective refresh is skipped when ResultContainer.isWheatherGet is set or the
			// type is not 0. In those cases the entry is returned as stored.
			if(!ResultContainer.isWheatherGet && info != null)
			{
				if(termdata_type == 0)
				{
					String filename = MapbarJNI.getInstance(mContext).getWorldFileName(info.arg1);
					if(filename != null)
					{
						// The world file name for arg1 gets ".ped" appended before the check. For
						// example, a returned name abc is checked as abc.ped. bEffective is
						// updated in place on the shared entry.
						boolean bHaveData = MapbarJNI.getInstance(mContext).checkWorldDataByFile(filename+".ped");
						info.bEffective = bHaveData;
					}
				}
			}
		}
		return info;
	}
	/**
	 * Group-level counterpart of the method above, with the same bounds check and bEffective
	 * refresh, applied to vContainer.
	 */
	public TermDataInfo getValue(int groupPosition)
	{
		TermDataInfo info = null;
		if(vContainer != null && groupPosition < vContainer.size() )
		{
			info = vContainer.elementAt(groupPosition);
			if(!ResultContainer.isWheatherGet && info != null)
			{
				if(termdata_type == 0)
				{
					String filename = MapbarJNI.getInstance(mContext).getWorldFileName(info.arg1);
					if(filename != null)
					{
						boolean bHaveData = MapbarJNI.getInstance(mContext).checkWorldDataByFile(filename+".ped");
						info.bEffective = bHaveData;
					}
				}
			}
		}
		return info;
	}

}
