package com.melretia.model;

import java.util.ArrayList;

/**
 * One beacon promotion of the outlet as the promotion list shows it, built from the
 * eddystoneURLPromotion/GetAll reply, with its redemption history.
 */
public class PromotionListModel {

    public String promotion_url;
    /**
     * Drawable shown behind the promotion.
     */
    public int icon_back;
    public ArrayList<PromotionListDetailModel> promotionListDetailArraylist;
    public String pro_title;
    public String pro_CountRedeemed;
    public String pro_CountNotified;
    public String pro_DateCreated;
    public String pro_ActiveOn;
    public String pro_DatePreviousActivation;
    public String pro_DatePreviousDeActivation;
    public String pro_EddystonePromotionId;
    public String pro_BarCodeId;
    public String pro_OutletId;
    public boolean IsActive;
    public boolean IsEditable;

    private String pro_id;

    public String getPro_id() {
        return pro_id;
    }

    public void setPro_id(String pro_id) {
        this.pro_id = pro_id;
    }

    /**
     * One day of a promotion's redemption history.
     */
    public static class PromotionListDetailModel {

        public String promotion_detail_date;
        public String promotion_detail_notification;
        public String promotion_detail_redemption;
    }
}
