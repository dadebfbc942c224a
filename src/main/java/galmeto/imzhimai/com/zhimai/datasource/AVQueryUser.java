/*
 * Gathers the users referenced by a batch of articles and stores each one's string form in
 * ArticleRelatedUserDataKeeper, keyed by its object id. Users embedded in article snapshots are
 * stored as soon as they are read. Comment authors, reply targets and related users are only
 * collected as ids and then loaded by getUserDate in one blocking "_User" query. Both steps share
 * that keeper, so a later write for the same id replaces the earlier one.
 */
package galmeto.imzhimai.com.zhimai.datasource;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;

import java.util.ArrayList;
import java.util.List;

import galmeto.imzhimai.com.zhimai.keeper.ArticleRelatedUserDataKeeper;

public class AVQueryUser {

	private  Context context;

	public AVQueryUser(Context context) {
		this.context = context;
	}


	/**
	 * Looks up the given ids in one blocking query and stores every user found. If context is
	 * null, nothing happens. If the query fails, the error is printed and nothing is stored. Ids
	 * with no matching user are skipped.
	 */
	public void getUserDate(List<String> listUserIds){
		if (context != null) {
			AVQuery<AVObject> avQueryUser=new AVQuery<AVObject>("_User");
			avQueryUser.whereContainedIn("objectId", listUserIds);
			// Caps the result at 1000 users, so any matches past that are never stored.
			avQueryUser.limit(1000);
			try {
				List<AVObject> userDate=avQueryUser.find();
				if (userDate!=null&&userDate.size()>0) {
					for (int i=0;i<userDate.size();i++){
						AVObject avUser= userDate.get(i);
				ArticleRelatedUserDataKeeper.setCommenSpanUserData(avUser.getObjectId(),avUser.toString());
					}
				}
			} catch (AVException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Defaults to running on a new thread, so callers on the main thread can use this overload.
	 */
	public void queryUserAndSaveUser(List<AVObject> articleList){
		queryUserAndSaveUser(articleList, true);
	}

	/**
	 * In the background it returns at once, and the work runs on a new thread; otherwise it runs
	 * on the calling thread, which must not be the main one. Owner, zan and share users are stored
	 * straight from each article's snapshots. Comment and related users are only gathered as ids
	 * and fetched together in one query at the end.
	 */
	public void queryUserAndSaveUser(final List<AVObject> articleList, boolean inBackground){
		if (articleList==null||articleList.size()==0) {
			return;
		}
		Runnable work=new Runnable() {
			@Override
			public void run() {
				List<AVObject> articleListTemp=articleList;
				// Ids can repeat across comments and articles. The whole list is passed to a
				// single query at the end.
				List<String> listUserIds=new ArrayList<String>();
				for (int i=0;i<articleListTemp.size();i++){
					// Each article is expected to carry an owner user. The owner's snapshot is
					// stored directly, without a query.
					ArticleRelatedUserDataKeeper.setCommenSpanUserData(articleListTemp.get(i).getAVUser("owner").getObjectId(), articleListTemp.get(i).getAVUser("owner").toString());
					if(articleListTemp.get(i).getList("zanUserSnapshot")!=null){
						for(int z=0;z<articleListTemp.get(i).getList("zanUserSnapshot").size();z++){
							AVObject zanUser=(AVObject) articleListTemp.get(i).getList("zanUserSnapshot").get(z);
							ArticleRelatedUserDataKeeper.setCommenSpanUserData(zanUser.getObjectId(),zanUser.toString());
						}
					}
					if(articleListTemp.get(i).getList("shareUserSnapshot")!=null){
						for(int z=0;z<articleListTemp.get(i).getList("shareUserSnapshot").size();z++){
							AVObject shareUser=(AVObject)articleListTemp.get(i).getList("shareUserSnapshot").get(z);
							ArticleRelatedUserDataKeeper.setCommenSpanUserData(shareUser.getObjectId(),shareUser.toString());
						}
					}

					List<AVObject> commentSnapshot=articleListTemp.get(i).getList("commentSnapshot");
					if(commentSnapshot!=null){
						for (int c=0;c<commentSnapshot.size();c++){
							AVObject comment=commentSnapshot.get(c);
							listUserIds.add(comment.getAVUser("owner").getObjectId());
							if (comment.getAVUser("to")!=null) {
								listUserIds.add(comment.getAVUser("to").getObjectId());
							}
						}
					}

					// relateUsers is read as a map whose keys are ignored. Each value must be an
					// object with an objectId entry.
					JSONObject relatedUsers=(JSONObject)articleListTemp.get(i).get("relateUsers");
					if (relatedUsers!=null&&relatedUsers.size()>0) {
						Object[] objects=relatedUsers.values().toArray();
						for(int m=0;m< objects.length;m++){
							listUserIds.add(((JSONObject)objects[m]).get("objectId").toString());
						}
					}
				}
				// Runs even when no comment or related-user ids were collected.
				getUserDate(listUserIds);
			}
		};
		// The thread is not kept anywhere, so callers cannot tell when the stored data is
		// complete.
		if (inBackground) {
			new Thread(work).start();
		} else {
			work.run();
		}
	}
}
