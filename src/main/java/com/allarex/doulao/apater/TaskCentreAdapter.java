/*
 * Shows a task list where each row has an image, a name, a participant count, styled detail and
 * reward lines, and two buttons. The action button reflects each Task's finishType; for a
 * claimable task it posts a claim through setData, and on success the task is marked in progress
 * and the list is redrawn. The details button plays a fold animation on the row, and when that
 * ends the title and text panels swap, with the choice stored on the Task through setIs so
 * recycled rows show the right panel. Rows are recycled through a ViewHolder kept in the view tag.
 */
package com.allarex.doulao.apater;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.allarex.doulao.R;
import com.allarex.doulao.model.Task;
import com.allarex.doulao.ui.ImageLoaders;
import com.allarex.doulao.utils.NetLink;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskCentreAdapter extends BaseAdapter{
	
private Context mContext;
/**
 * Shared with the caller; setData changes finishType on its elements in place, and both getView
 * and the network callbacks index into it by position.
 */
private    List<Task> list;
private ImageLoaders imageLoaders ;
/**
 * Sent with every claim request as the myAuraId parameter.
 */
private String myAuraId;

public  TaskCentreAdapter(Context mContext,List<Task> list,String myAuraId){
	this.mContext =mContext;
	this.list=list;
	this.myAuraId=myAuraId;
	imageLoaders =new ImageLoaders(mContext);
}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// No item object or id is provided, so callers read tasks from the list they passed in.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row keeps its holder in the tag, so the lookups below run once per inflated
		// row, not once per bind.
		if (convertView == null) {
			holder=new ViewHolder();
			convertView =LayoutInflater.from(mContext).inflate(R.layout.taskcentre_listitem, null);
			holder.image=(ImageView)convertView.findViewById(R.id.image);
			holder.name=(TextView)convertView.findViewById(R.id.name);
			holder.usernum=(TextView)convertView.findViewById(R.id.usernum);
			holder.gotask=(Button)convertView.findViewById(R.id.gotask);
			holder.taskdetails=(Button)convertView.findViewById(R.id.taskdetails);
			holder.particulars=(TextView)convertView.findViewById(R.id.particulars);
			holder.award=(TextView)convertView.findViewById(R.id.award);
			holder.Linear_title=(LinearLayout)convertView.findViewById(R.id.Linear_title);
			holder.Linear_tv=(LinearLayout)convertView.findViewById(R.id.Linear_tv);
			convertView.setTag(holder);
		} else {
			holder=(ViewHolder)convertView.getTag();
		}
		
		final Task task =list.get(position);
		imageLoaders.dispaly(task.getImg(), holder.image);
		
		SpannableString spantext = new SpannableString("详情："+task.getMessage());				  
		// The span covers characters 0 to 3, which is the three-character label before the detail
		// text, so only the label gets styletv; the reward line below uses the same range for its
		// own label.
		spantext.setSpan(new TextAppearanceSpan(mContext,R.style.styletv), 0, 3,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.particulars .setText(spantext,BufferType.SPANNABLE);
		
		// rewardNum and rewardName are joined with no space between them.
		SpannableString span = new SpannableString("奖励：完成后获得"+task.getRewardNum()+task.getRewardName());				  
		span.setSpan(new TextAppearanceSpan(mContext,R.style.styletv), 0, 3,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.award .setText(span,BufferType.SPANNABLE);
		
		holder.name.setText(task.getName());
		holder.usernum.setText("当前"+task.getTaskCount()+"人在完成");
		// finishType 2 means claimable and gets a live button. 0 shows the in-progress label, and
		// any other value shows the finished style; both turn clicks off. A recycled button can
		// still hold a listener from an earlier task, and setClickable(false) is what keeps that
		// listener from firing.
		if (task.getFinishType()==2) {
			holder.gotask.setBackgroundResource(R.mipmap.task_itembtn_y);
			holder.taskdetails.setBackgroundResource(R.mipmap.task_itembtn_z);
			holder.gotask.setText("去做任务");
			holder.gotask.setClickable(true);
			holder.gotask.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					  // position is captured when the row is bound, and setData uses it to find
					  // the task to claim.
					  setData(position);
				}
			});
		} else if(task.getFinishType()==0){
			holder.gotask.setBackgroundResource(R.mipmap.task_itembtn_y);
			holder.taskdetails.setBackgroundResource(R.mipmap.task_itembtn_z);
			holder.gotask.setText("进行中");
			holder.gotask.setClickable(false);
		} else {
			holder.gotask.setBackgroundResource(R.mipmap.task_itembtnoff_y);
			holder.taskdetails.setBackgroundResource(R.mipmap.task_itembtnoff_z);
			holder.gotask.setText("已完成");
			holder.gotask.setClickable(false);
		}
		
			
		// task.is() records which panel the row showed last, so rebinding restores that panel
		// rather than the layout default.
		if (task.is()) {
			holder.Linear_title.setVisibility(View.GONE);
			holder.Linear_tv.setVisibility(View.VISIBLE);
			holder.taskdetails.setText("任务名称");
		} else {
			holder.Linear_title.setVisibility(View.VISIBLE);
			holder.Linear_tv.setVisibility(View.GONE);
			holder.taskdetails.setText("任务详情");
		}
		
		holder.image.setFocusable(false);
		// Final copies let the animation listener reach this row's holder and view after getView
		// has returned.
		final   ViewHolder finalHolder = holder;
		final   View itemView = convertView;
		// 为动画设置监听器,进行折叠事件的监听
				final Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.fold_anim);
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					// 动画结束的时候调用,动画结束的动画进行重置逻辑
					@Override
					public void onAnimationEnd(Animation animation) {
						// The panel swap happens at the end of fold_anim, while the row is folded,
						// and fold_anim_open then plays on the same view to reveal the new panel.
						// Flipping the flag keeps the next getView call in step with what is on
						// screen.
						if (!task.is()) {
							finalHolder.Linear_title.setVisibility(View.GONE);
							finalHolder.Linear_tv.setVisibility(View.VISIBLE);
							finalHolder.taskdetails.setText("任务名称");
							task.setIs(true);
						}else {
							finalHolder.Linear_title.setVisibility(View.VISIBLE);
							finalHolder.Linear_tv.setVisibility(View.GONE);
							finalHolder.taskdetails.setText("任务详情");
							task.setIs(false);
						}
						// 动画的结束
						Animation animationOpen = AnimationUtils.loadAnimation(mContext, R.anim.fold_anim_open);
						itemView.startAnimation(animationOpen);
					}
				});
				// 为按钮绑定动画
		holder.taskdetails.setOnClickListener(new OnClickListener() {
					// A click only starts the fold; the panel swap and the reopening run from
					// onAnimationEnd.
					public void onClick(View v) {
						// 动画的开始
						itemView.startAnimation(animation);
					}
				});
		
		return convertView;
	}
	public class ViewHolder{
		ImageView image;
		TextView name;
		TextView  usernum;
		LinearLayout Linear_title;
		LinearLayout Linear_tv;
		Button gotask;
		Button taskdetails;
		TextView particulars;
		TextView award;
	}
	/**
	 * Claims the task at position by POSTing myAuraId and that task's taskNum. The request
	 * parameters and the success handler both read the list at the same index, so the list must
	 * keep its order until the response arrives.
	 */
	private void setData(final int position){
    	  NetLink nl=new NetLink(mContext, Request.Method.POST, "/AuraMesh_New/TastFlow/receiveTask") {
  		      @Override
  		      public HashMap<String, String> setParams() {
  		    	HashMap<String, String> params = new HashMap<String, String>();
  		    	params.put("myAuraId", myAuraId);
  		    	params.put("taskNum", (list.get(position).getTaskNum())+"");
  		    	return params;
  		      }
  		      
  		      @Override
  		      public void onResponse(Object response) {
  		    	  if (response != null) {
  		    		try {
  		    			JSONObject jsonobj=new JSONObject((String )response);
  		    			System.out.println(jsonobj.toString());
  		    			// Only status 0 counts as success; any other status leaves the task
  		    			// unchanged and shows nothing.
  		    			if (jsonobj.getInt("status")==0) {
  		    				//点击领取后这条任务就变了
  		    				list.get(position).setFinishType(0);
  		    				// Redrawing rebinds the row through getView, which now shows the
  		    				// in-progress label and turns the button's clicks off.
  		    				notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
  		    	  }else{
  		    		  // A null response and a Volley error both show the same network toast.
  		    		  Toast.makeText(mContext,"网络异常，请检查网络！", Toast.LENGTH_SHORT).show();
  		    	  }
  		      }

  		@Override
  		public void onErrorResponse(VolleyError error) {
  			Toast.makeText(mContext,"网络异常，请检查网络！", Toast.LENGTH_SHORT).show();
  		}
  		    };
  		    // execute() starts the request built from the overrides above.
  		    nl.execute();
          }

}
