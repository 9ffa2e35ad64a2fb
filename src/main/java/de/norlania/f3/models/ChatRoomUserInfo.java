package de.norlania.f3.models;

import de.norlania.f3.models.ui.ChatRoom;

/**
 * Only mid is final and goes through the constructor check. The other four fields may be null and
 * can change through the setters.
 */
public final class ChatRoomUserInfo {
   private String name;
   private String tourname;
   private String number;
   private ChatRoom privateChatRoom;
   private final String mid;

   public ChatRoomUserInfo(String name, String tourname, String number, ChatRoom privateChatRoom, String mid) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(mid, "mid");
      this.name = name;
      this.tourname = tourname;
      this.number = number;
      this.privateChatRoom = privateChatRoom;
      this.mid = mid;
   }

   public final String getMid() {
      return this.mid;
   }

   public final String getName() {
      return this.name;
   }

   public final String getNumber() {
      return this.number;
   }

   public final ChatRoom getPrivateChatRoom() {
      return this.privateChatRoom;
   }

   public final String getTourname() {
      return this.tourname;
   }

   /**
    * All five fields take part here and in hashCode. Calling a setter while the object sits in a
    * hash set or serves as a map key leaves it under a stale hash.
    */
   @Override
   public boolean equals(Object other) {
      if(this != other) {
         if(!(other instanceof ChatRoomUserInfo)) {
            return false;
         }

         ChatRoomUserInfo info = (ChatRoomUserInfo)other;
         if(!kotlin.jvm.internal.Intrinsics.areEqual(this.name, info.name)) {
            return false;
         }

         if(!kotlin.jvm.internal.Intrinsics.areEqual(this.tourname, info.tourname)) {
            return false;
         }

         if(!kotlin.jvm.internal.Intrinsics.areEqual(this.number, info.number)) {
            return false;
         }

         if(!kotlin.jvm.internal.Intrinsics.areEqual(this.privateChatRoom, info.privateChatRoom)) {
            return false;
         }

         if(!kotlin.jvm.internal.Intrinsics.areEqual(this.mid, info.mid)) {
            return false;
         }
      }

      return true;
   }

   public final void setName(String name) {
      this.name = name;
   }

   public final void setNumber(String number) {
      this.number = number;
   }

   public final void setPrivateChatRoom(ChatRoom privateChatRoom) {
      this.privateChatRoom = privateChatRoom;
   }

   @Override
   public int hashCode() {
      String name = this.name;
      int nameHash = (name == null ? 0 : name.hashCode()) * 31;
      String tourname = this.tourname;
      int tournameHash = (nameHash + (tourname == null ? 0 : tourname.hashCode())) * 31;
      String number = this.number;
      int numberHash = (tournameHash + (number == null ? 0 : number.hashCode())) * 31;
      ChatRoom privateChatRoom = this.privateChatRoom;
      // Each null field adds 0. With name, tourname, number and privateChatRoom all null, the
      // result reduces to mid.hashCode().
      return (numberHash + (privateChatRoom != null ? privateChatRoom.hashCode() : 0)) * 31 + this.mid.hashCode();
   }

   public final void setTourname(String tourname) {
      this.tourname = tourname;
   }

   @Override
   public String toString() {
      return "ChatRoomUserInfo(name=" + this.name + ", tourname=" + this.tourname + ", number=" + this.number + ", privateChatRoom=" + this.privateChatRoom + ", mid=" + this.mid + ")";
   }
}
