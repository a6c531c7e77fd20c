/*
 * Models one anchor entry. Gson fills it from JSON under the names given in the annotations, and
 * Android passes it between components as a Parcelable. Two entries are equal when user index,
 * room id and server id all match, and hashCode uses the same three fields, so the type works as a
 * key in hash sets and maps. Some getters clean or default their values: name and signature have
 * special characters stripped, and empty picture and stream fields give an empty string or a
 * fallback.
 */
package com.zalveren.miaolive.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.zalveren.miaolive.util.TextUtil;
import com.zalveren.miaolive.model.mytask.Advertisement;

public class Anchor implements Parcelable {

	/**
	 * Gson builds the object through the no-arg constructor, so this stays 1 when the JSON has no
	 * value for it.
	 */
	private int isLive = 1;
	private int islock;
	private int theVoice;

	/**
	 * 广告的数据结构，为空表示普通主播，不为空表示广告
	 */
	private Advertisement advertisement;



	@SerializedName("useridx")
	private int userIdx;

	private String userId;

	/**
	 * Gson reads either gender or sex into this field. If both are present, the one read last
	 * wins.
	 */
	@SerializedName(value = "gender", alternate = {"sex"})
	private int gender;

	@SerializedName(value = "myname", alternate = {"nickname"})
	private String anchorName;


	@SerializedName("signatures")
	private String sign;

	@SerializedName(value = "smallpic", alternate = {"photo"})
	private String smallPic;

	@SerializedName("bigpic")
	private String bigPic;

	@SerializedName("allnum")
	private int totalNum;

	@SerializedName("roomid")
	private int roomId;

	@SerializedName("serverid")
	private int serverId;


    /**
     * area is filled from gps or position, whichever name the JSON carries.
     */
    @SerializedName(value = "gps", alternate = {"position"})
    private String area;

	@SerializedName("new")
	private int newFlag; //--是否为新
	@SerializedName("pos")
	private int order;

	private String flv;

	@SerializedName("starlevel")
	private int starLevel;

	private String familyName;

	private int isSign;//是否签约

	private String nation;
	private String nationFlag;
	private float distance;//和我的距离

	private boolean isLiveManager;


    public int getTheVoice() {
        return theVoice;
    }

    public void setTheVoice(int theVoice) {
        this.theVoice = theVoice;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public String getNation() {
        return nation;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    public String getNationFlag() {
        return nationFlag;
    }

    public void setNationFlag(String nationFlag) {
        this.nationFlag = nationFlag;
    }

    public int getIsSign() {
        return isSign;
    }

    public void setIsSign(int isSign) {
        this.isSign = isSign;
    }

    public int getUserIdx() {
		return userIdx;
	}

	public void setUserIdx(int userIdx) {
		this.userIdx = userIdx;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getAnchorName() {
		// The stripped text is written back to the field, so once this getter has run,
		// writeToParcel and later calls see the cleaned value.
		anchorName = TextUtil.stripSpecialChar(anchorName);
		return anchorName;
	}

	public void setAnchorName(String anchorName) {
		this.anchorName = anchorName;
	}

	public String getSign() {
		sign = TextUtil.stripSpecialChar(sign);
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	/**
	 * A null or empty picture comes back as an empty string, never null.
	 */
	public String getSmallPic() {
		return TextUtils.isEmpty(smallPic) ? "" : smallPic;
	}

	public void setSmallPic(String smallPic) {
		this.smallPic = smallPic;
	}

	/**
	 * Falls back to the small picture, so an anchor with only smallpic still has a big picture.
	 * With neither set, the result is an empty string.
	 */
	public String getBigPic() {
		return TextUtils.isEmpty(bigPic) ? getSmallPic() : bigPic;
	}

	public void setBigPic(String bigPic) {
		this.bigPic = bigPic;
	}

	public int getTotalNum() {
		return totalNum;
	}

	public void setTotalNum(int totalNum) {
		this.totalNum = totalNum;
	}

	public int getRoomId() {
		return roomId;
	}

	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}

	public int getServerId() {
		return serverId;
	}

	public void setServerId(int serverId) {
		this.serverId = serverId;
	}


    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getFlv() {
		return TextUtils.isEmpty(flv) ? "" : flv;
	}

	public void setFlv(String flv) {
		this.flv = flv;
	}

	public int getStarLevel() {
		return starLevel;
	}

	public void setStarLevel(int starLevel) {
		this.starLevel = starLevel;
	}

	public String getFamilyName() {
		return familyName;
	}

	public void setFamilyName(String familyName) {
		this.familyName = familyName;
	}

	public int getNewFlag() {
		return newFlag;
	}

	public Advertisement getAdvertisement() {
		return advertisement;
	}

	public boolean isAdvertisement() {
		return advertisement != null;
	}

	public void setAdvertisement(Advertisement advertisement) {
		this.advertisement = advertisement;
	}



	private int gameid;

	public int getGameid() {
		return gameid;
	}

	public void setGameid(int gameid) {
		this.gameid = gameid;
	}

	public boolean isLiveManager() {
		return isLiveManager;
	}

	public void setLiveManager(boolean liveManager) {
		isLiveManager = liveManager;
	}

	public int getLock() {
		return islock;
	}

	/**
	 * True only for the value 1. Any other islock value, such as 2, gives false.
	 */
	public boolean isLock() {
		return islock == 1;
	}

	public void setLock(int lock) {
		islock = lock;
	}

	@Override
	public boolean equals(Object obj) {
		// Only userIdx, roomId and serverId take part, so names, pictures and live state may
		// differ between equal anchors.
		if (obj != null && obj instanceof Anchor) {
			Anchor anchor = (Anchor) obj;
			return anchor.getUserIdx() == getUserIdx()
					&& anchor.getRoomId() == getRoomId()
					&& anchor.getServerId() == getServerId();
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Folds the three key fields with the usual 31 multiplier. For example, userIdx 1, roomId
		// 2 and serverId 3 gives (1*31+2)*31+3 = 1026.
		int result = userIdx;
		result = 31 * result + roomId;
		result = 31 * result + serverId;
		return result;
	}

	/**
	 * True only when all three ids are non-zero. Any id left at the int default of 0 makes it
	 * false.
	 */
	public boolean isLegal() {
		return roomId != 0 && serverId != 0 && userIdx != 0;
	}

	public Anchor() {
	}

	public int getIsLive() {
		return isLive;
	}

	public void setIsLive(int isLive) {
		this.isLive = isLive;
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them. Adding, removing or moving
	 * a field on one side only misreads every value after it.
	 */
	protected Anchor(Parcel in) {
		userIdx = in.readInt();
		userId = in.readString();
		gender = in.readInt();
		anchorName = in.readString();
		sign = in.readString();
		smallPic = in.readString();
		bigPic = in.readString();
		totalNum = in.readInt();
		roomId = in.readInt();
		serverId = in.readInt();
		order = in.readInt();
		flv = in.readString();
		starLevel = in.readInt();
		familyName = in.readString();
		// Uses Advertisement's class loader so the nested Parcelable can be rebuilt. A null
		// written by writeParcelable reads back as null.
		advertisement = in.readParcelable(Advertisement.class.getClassLoader());
		isSign = in.readInt();
		nation = in.readString();
		nationFlag = in.readString();
		distance = in.readFloat();
		newFlag = in.readInt();
        area=in.readString();
		theVoice = in.readInt();
		islock=in.readInt();
		gameid=in.readInt();
		// The boolean travels as one byte: 1 for true, 0 for false.
		isLiveManager = in.readByte() != 0;
		isLive = in.readInt();
		content = in.readString();
	}

	/**
	 * Lets Android rebuild single Anchor objects and arrays from a Parcel through the protected
	 * constructor.
	 */
	public static final Creator<Anchor> CREATOR = new Creator<Anchor>() {
		@Override
		public Anchor createFromParcel(Parcel in) {
			return new Anchor(in);
		}

		@Override
		public Anchor[] newArray(int size) {
			return new Anchor[size];
		}
	};
	private String content;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(userIdx);
		dest.writeString(userId);
		dest.writeInt(gender);
		dest.writeString(anchorName);
		dest.writeString(sign);
		dest.writeString(smallPic);
		dest.writeString(bigPic);
		dest.writeInt(totalNum);
		dest.writeInt(roomId);
		dest.writeInt(serverId);
		dest.writeInt(order);
		dest.writeString(flv);
		dest.writeInt(starLevel);
		dest.writeString(familyName);
		dest.writeParcelable(advertisement, flags);
		dest.writeInt(isSign);
		dest.writeString(nation);
		dest.writeString(nationFlag);
		dest.writeFloat(distance);
		dest.writeInt(newFlag);
        dest.writeString(area);
		dest.writeInt(theVoice);
		dest.writeInt(islock);
		dest.writeInt(gameid);
		dest.writeByte((byte) (isLiveManager ? 1 : 0));
		dest.writeInt(isLive);
		dest.writeString(content);
	}
}
