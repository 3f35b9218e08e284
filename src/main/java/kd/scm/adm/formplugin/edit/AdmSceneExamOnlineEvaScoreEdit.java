/*
 * Fills the score detail entry of a scene exam evaluation bill when it is loaded in status G or H.
 * The bill's evaplanbatchid is used as the task bill id to find the srm_score bill in business
 * status G or H, which is then loaded in full. Its entry/subentry tree is flattened into
 * scoredetailentryentity, with one row per non-abstaining scorer per index, and the grid is then
 * refreshed.
 */
package kd.scm.adm.formplugin.edit;

import java.math.BigDecimal;
import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

public class AdmSceneExamOnlineEvaScoreEdit extends AbstractBillPlugIn {

	@Override
	public void afterLoadData(EventObject e) {
		super.afterLoadData(e);
		// 初始化评分明细表中的评分信息
		initScoreInfo();
	}

	/**
	 * 初始化评分明细表中的评分信息
	 */
	private void initScoreInfo() {
		
		// 当前页面的评审ID
		
		DynamicObject dataEntity = this.getModel().getDataEntity();
		String evastatus = dataEntity.getString("evastatus");
		
		Long evaplanbatchid = dataEntity.getLong("evaplanbatchid");
		// Any other status, or an evaplanbatchid of 0, leaves the grid as stored.
		if (("G".equals(evastatus) || "H".equals(evastatus)) && evaplanbatchid != 0) {
			
			QFilter qf = QFilter.of("1=1");
			// 评审单ID
			qf.and("taskbillid", "=", evaplanbatchid);
			// 评分流程 评审中的评分流程
			qf.and(new QFilter("bizstatus", "=", "G").or(new QFilter("bizstatus", "=", "H")));
			
			DynamicObject score = QueryServiceHelper.queryOne("srm_score", "id", new QFilter[] { qf });
			// 评分ID
			long scoreId = score.getLong("id");
			
			// 加载评分单
			DynamicObject srm_score = BusinessDataServiceHelper.loadSingle(scoreId, "srm_score");
			
			// 当期评审评分详情
			DynamicObjectCollection scoredetailentryentity = this.getModel().getDataEntity(true).getDynamicObjectCollection("scoredetailentryentity");
			
			// 获得评分单中的评分明细
			DynamicObjectCollection entryCollection = srm_score.getDynamicObjectCollection("entry");
			DynamicObjectCollection subCollection = null;
			// 评分专家信息
			DynamicObject rowDynamicObj = null;

			// Outer rows carry the index and its weight, and their subentry rows are single
			// scorers; abstaining scorers add no row.
			for (DynamicObject dynamicObject : entryCollection) {
				
				subCollection = dynamicObject.getDynamicObjectCollection("subentry");
				
				for (DynamicObject subEntry : subCollection) {
					
					Boolean abstain = subEntry.getBoolean("abstain");
					if (abstain) {
						continue;
					}
					// 评分详情中每个评委打出的分
					rowDynamicObj = scoredetailentryentity.addNew();
					
					// 评分指标
					rowDynamicObj.set("detail_index", dynamicObject.get("index"));
					// 评分指标权重
					rowDynamicObj.set("detail_weight", dynamicObject.get("indexweight"));
					
					// The weighted score is score × index weight × scorer weight, with each weight
					// divided by 100. For example, score 80, index weight 50 and scorer weight 100
					// give 80×50×100/10000 = 40.
					BigDecimal scorerScore = subEntry.getBigDecimal("score").multiply(dynamicObject.getBigDecimal("indexweight")).multiply(subEntry.getBigDecimal("scorerweight")).divide(BigDecimal.TEN.multiply(BigDecimal.TEN)).divide(BigDecimal.TEN.multiply(BigDecimal.TEN));
					// 指标是否是扣分项
					DynamicObject index = dynamicObject.getDynamicObject("index");
					Boolean isdeduct = index.getBoolean("isdeduct");
					// For a deduction index the weighted score is stored negative, so the example
					// becomes -40; the raw scorerscore below is negated the same way.
					if (isdeduct) {
						
						scorerScore = scorerScore.negate();
					}
					// 加权分
					rowDynamicObj.set("detail_finalscore", scorerScore);
					// 评分详情中每个评委是否有否决
					rowDynamicObj.set("detail_veto", subEntry.get("scorerveto"));
					
					// 评分专家
					rowDynamicObj.set("detail_scorer", subEntry.get("scorer"));
					
					// 专家评分权重
					rowDynamicObj.set("detail_scorerweight", subEntry.get("scorerweight"));
					
					// 分值设置
					rowDynamicObj.set("detail_value", subEntry.get("value"));
					
					// 评分明细中的指标分数
					BigDecimal scorerscore = subEntry.getBigDecimal("scorerscore");
					
					if (isdeduct) {
						
						scorerscore = scorerscore.negate();
					}
					
					// 指标分数
					rowDynamicObj.set("detail_scorerscore", scorerscore);
					
					// 一票否决
					rowDynamicObj.set("detail_veto", subEntry.get("scorerveto"));
					// 评分说明
					rowDynamicObj.set("detail_note", subEntry.get("note"));
					// 附件面板
					rowDynamicObj.set("detail_scoreattachment", subEntry.getDynamicObjectCollection("scoreattachment"));
				}
				
			}
			
			
			// The refresh is needed because rows were added straight to the data entity's
			// collection, not through model setters.
			this.getView().updateView("scoredetailentryentity");
			
		}
	}
}
