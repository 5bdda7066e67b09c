/*
 * Keeps one shared SQLiteDatabase handle and uses an AdPlayActivity instance only for its database
 * name, mode and table helpers. initDatabase opens and closes the database around each step. It
 * first checks for the event table, and only when that table is missing does it create the install
 * table and then the event table.
 */
package adinfo;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public abstract class AdDatabase {
   

   static AdPlayActivity dbHelper =  new AdPlayActivity();

   /**
    * Shared by the static methods. close dereferences it, so an open must come first.
    */
   static SQLiteDatabase database = null;
      
   public static void close() {
      database.close();
   }

   public static void open(Context context) {
       database = context.openOrCreateDatabase(dbHelper.dbName, dbHelper.dbMode, null);
   }
      public static void initDatabase(Context context){
         String s_tables;
         String[] s_colnm;
         String[] s_coltype;
         
         open(context);//db open
         //table 존재체크
         s_tables = dbHelper.tableExists(database,"OHC_EVENTINFO");
         close(); //db close
         
         //이벤트데이터 테이블
         if(s_tables == null){
            open(context);
            dbHelper.createInstallTable(database);
            close();
            s_colnm = new String[]{"e_id","action","usedate"};
            s_coltype = new String[]{"TEXT","TEXT","TEXT"};
            open(context); //db open
            dbHelper.createTable(database,"OHC_EVENTINFO",s_colnm,s_coltype);
            close(); //db close
         }
      }
}
