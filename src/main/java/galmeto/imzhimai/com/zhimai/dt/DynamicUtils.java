/*
 * Helpers for the article feed: toggling the current user's like on an article, and building a
 * user's display name and company/location line. setZan flips the like state locally on the
 * article's id list, user snapshot list and count, and tells the backend either through the
 * "unzanArticle" cloud function or by saving a new "Zan" record. It only puts the new values on
 * the article and does not save it, so saving is left to the caller. getDisplayName and getCL read
 * user fields with fallbacks.
 */
package galmeto.imzhimai.com.zhimai.dt;

import android.content.Context;

import com.avos.avoscloud.AVACL;
import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FunctionCallback;
import com.avos.avoscloud.SaveCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import galmeto.imzhimai.com.zhimai.keeper.NoteNameSaveByUserIdWithOwnerAndNichengDataKeeper;

public class DynamicUtils {
	/**
	 * Returns a two-slot array: slot 0 is the updated article, and slot 1 is the new Zan object
	 * when a like was added or null when one was removed. Needs a logged-in user, since
	 * getCurrentUser is dereferenced throughout.
	 */
	public static AVObject[] setZan(final AVObject article) {
		AVObject[] avObject = new AVObject[2];
		List<String> zanUserIds = article.getList("zanUserIdList");
		List<AVUser> zanSnapUsers = article.getList("zanUserSnapshot");
		int count=article.getInt("zanCount");
		AVObject avZan=null;
		if (zanUserIds != null&&zanUserIds.size()>0&& zanUserIds.contains(AVUser.getCurrentUser().getObjectId())) {
			zanUserIds.remove(AVUser.getCurrentUser().getObjectId());
			if (zanSnapUsers != null && zanSnapUsers.contains(AVUser.getCurrentUser())) {
				zanSnapUsers.remove(AVUser.getCurrentUser());
			}
			// Example: a count of 3 with the current user's id in the list becomes 2, and the id
			// is removed from the list.
			count--;
			Map<String, Object> mapZan = new HashMap<String, Object>();
			mapZan.put("articleId", article.getObjectId());
			AVCloud.callFunctionInBackground("unzanArticle", mapZan, new FunctionCallback<Object>() {
				@Override
				public void done(Object object, AVException e) {
					if (e != null) {
						e.printStackTrace();
					}
				}
			});

		} else {
            // An article that has never been liked may lack these lists, so they are created here
            // and the adds below have something to append to; a first like gives a one-id list and
            // a count of 1.
            if(zanUserIds == null){
                zanUserIds = new ArrayList<String>();
            }
            if(zanSnapUsers == null){
                zanSnapUsers = new ArrayList<AVUser>();
            }
			
			zanUserIds.add(AVUser.getCurrentUser().getObjectId());
			zanSnapUsers.add(AVUser.getCurrentUser());
			count++;
			// Anyone may read the Zan record, but only the current user may write it.
			AVACL aVACL = new AVACL();
			aVACL.setPublicReadAccess(true);
			aVACL.setWriteAccess(AVUser.getCurrentUser().getObjectId(), true);

			avZan = new AVObject("Zan");// 创建赞表对象
			avZan.setACL(aVACL);// 设置访问权限
			avZan.put("article", article);
			avZan.put("owner", AVUser.getCurrentUser());
			// saveEventually queues the save until the network allows it; failures are only
			// printed, and the local counts above are not rolled back.
			avZan.saveEventually(new SaveCallback() {
				@Override
				public void done(AVException e) {
					if (e != null) {
						e.printStackTrace();
					}
				}
			});
		}
		//更新动态
		article.put("zanUserIdList", zanUserIds);// 将说点赞的用户的id保存到动态表中
		article.put("zanUserSnapshot", zanSnapUsers);// 保存用户的快照到说说表中
		article.put("zanCount", count);// 保存点赞数量
		avObject[0]=article;
		avObject[1]=avZan;
		return avObject;
	}

	public static String getDisplayName( AVUser u,Context mContext){
		if(u==null) return "";
		// Lookup order is the locally stored note name for this user id, then "name", then "zm";
		// the result is still null if all three are missing.
		String name = NoteNameSaveByUserIdWithOwnerAndNichengDataKeeper.getNameData(u.getObjectId());
		if (name == null)
			name = u.getString("name");
		if (name == null)// 没有昵称
			name = u.getString("zm");// 用户输入的名字
		return name;
	}
	/**
	 * Appends the company's "sn" plus a space, then province and city with no separator. Company
	 * "X", province "A" and city "B" give "X AB"; with none of them set, the result is "".
	 */
	public static String getCL(AVUser user) {
		String companyAndLocation = "";
		if (user.getAVObject("company") != null )
			companyAndLocation = companyAndLocation + user.getAVObject("company").get("sn") + " ";
		if (user.getString("province") != null)
			companyAndLocation = companyAndLocation + user.getString("province");
		if (user.getString("city") != null)
			companyAndLocation = companyAndLocation + user.getString("city");
		return companyAndLocation;

	}
}
