package com.lorvibex.ane.notification;

import com.lorvibex.ane.Utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One scheduled notification, as the update payload and notifications.bin carry it: typeID,
 * collapseID, channelID, text, then priority, beginTime, endTime, deleteTime, notificationID.
 * Times are Unix seconds; a notificationID of 0 means not posted yet.
 */
public class NotificationRecord {
	public String typeID;
	public String collapseID;
	public String channelID;
	public String text;
	public int priority;
	public int beginTime;
	public int endTime;
	public int deleteTime;
	public int notificationID;

	public static NotificationRecord Read(DataInputStream stream) throws IOException {
		NotificationRecord rec = new NotificationRecord();
		rec.typeID = Utils.ReadUTF8(stream);
		rec.collapseID = Utils.ReadUTF8(stream);
		rec.channelID = Utils.ReadUTF8(stream);
		rec.text = Utils.ReadUTF8(stream);
		rec.priority = stream.readInt();
		rec.beginTime = stream.readInt();
		rec.endTime = stream.readInt();
		rec.deleteTime = stream.readInt();
		rec.notificationID = stream.readInt();
		return rec;
	}

	public void save(DataOutputStream stream) throws IOException {
		Utils.WriteUTF8(stream, typeID);
		Utils.WriteUTF8(stream, collapseID);
		Utils.WriteUTF8(stream, channelID);
		Utils.WriteUTF8(stream, text);
		stream.writeInt(priority);
		stream.writeInt(beginTime);
		stream.writeInt(endTime);
		stream.writeInt(deleteTime);
		stream.writeInt(notificationID);
	}
}
