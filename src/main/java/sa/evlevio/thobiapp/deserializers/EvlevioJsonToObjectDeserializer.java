/*
 * Turns JSON text into bean objects through one shared Gson that has TimestampDeserializer
 * registered for java.sql.Timestamp. The public deserialize method dispatches on the requested
 * class. For ThobeFeatures it builds the object field by field from eleven named arrays. For each
 * of the six *Collection classes it returns a List of the matching element type, not an instance
 * of that class. Any other class goes straight to Gson. The constructor is private, so callers go
 * through getInstance and every call reuses the same Gson.
 */
package sa.evlevio.thobiapp.deserializers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.sql.Timestamp;
import java.util.List;

import sa.evlevio.thobiapp.beans.Button;
import sa.evlevio.thobiapp.beans.CollarType;
import sa.evlevio.thobiapp.beans.CuffType;
import sa.evlevio.thobiapp.beans.Customer;
import sa.evlevio.thobiapp.beans.CustomerCollection;
import sa.evlevio.thobiapp.beans.Fabric;
import sa.evlevio.thobiapp.beans.FitType;
import sa.evlevio.thobiapp.beans.FrontPocketType;
import sa.evlevio.thobiapp.beans.Images;
import sa.evlevio.thobiapp.beans.ImagesCollection;
import sa.evlevio.thobiapp.beans.KaabType;
import sa.evlevio.thobiapp.beans.LengthType;
import sa.evlevio.thobiapp.beans.Message;
import sa.evlevio.thobiapp.beans.MessageCollection;
import sa.evlevio.thobiapp.beans.NotificationMessage;
import sa.evlevio.thobiapp.beans.NotificationMessageCollection;
import sa.evlevio.thobiapp.beans.Order;
import sa.evlevio.thobiapp.beans.OrderCollection;
import sa.evlevio.thobiapp.beans.OrderItem;
import sa.evlevio.thobiapp.beans.OrderItemCollection;
import sa.evlevio.thobiapp.beans.PlacketType;
import sa.evlevio.thobiapp.beans.SidePocketType;
import sa.evlevio.thobiapp.beans.StitchType;
import sa.evlevio.thobiapp.beans.ThobeFeatures;
import sa.evlevio.thobiapp.utilities.deserializers.JsonToObjectDeserializer;

/*
 * This class defines the custom deserializer that will deserialize json fetched/read data to
 * their corresponding beans.
 * The class deserializes the following:-
 * 1- All beans.
 * 2- List<Order>, List<NotificationMessage>, List<Images>, List<Message>, List<Customer>,
 * List<OrderItem>.
 * 3- ThobeFeatures bean.
 *
 * The code handles the thobe features deserialization manually and
 * the other entities deserialization is handled by Gson.
 */
public class EvlevioJsonToObjectDeserializer implements JsonToObjectDeserializer {
    /**
     * Stays null until the first getInstance call creates the single object.
     */
    private static EvlevioJsonToObjectDeserializer instance;

    /**
     * Built once in the constructor and shared by every helper below, so the Timestamp adapter
     * applies on all paths, including nested Timestamp fields inside beans.
     */
    private Gson gson = null;

    // Singleton Pattern JsonToObjectDeserializer
    private EvlevioJsonToObjectDeserializer(){
        GsonBuilder gsonbuilder = new GsonBuilder();
        // TimestampDeserializer reads the JSON value with getAsLong and passes it to new
        // Timestamp, so it expects epoch milliseconds: a value of 1500 becomes a Timestamp 1500 ms
        // after the epoch, and a non-numeric string fails.
        gsonbuilder.registerTypeAdapter(Timestamp.class,new TimestampDeserializer());

        // The adapter must be registered before create(), because the built Gson keeps only the
        // configuration it had at that moment.
        this.gson = gsonbuilder.create();
    }

    // Deserialize a Customer Collection
    private List deserializeCustomerCollection(String json){

        // The anonymous TypeToken subclass keeps the generic element type; with plain List.class
        // Gson would fill the list with generic maps instead of Customer objects.
        Type typeOf = new TypeToken<List<Customer>>(){}.getType();

        // The result is a raw List, so the caller of deserialize must cast it; malformed JSON
        // makes Gson throw JsonSyntaxException.
        List customers = gson.fromJson(json,typeOf);
        return customers;
    }

    // Deserialize a Images Collection
    private List deserializeImagesCollection(String json){
        // Same pattern as the customer list: a JSON array of image objects becomes a List of
        // Images.
        Type typeOf = new TypeToken<List<Images>>(){}.getType();

        List images = gson.fromJson(json,typeOf);
        return images;
    }

    // Deserialize a Message Collection
    private List deserializeMessageCollection(String json){
        Type typeOf = new TypeToken<List<Message>>(){}.getType();

        List messages = gson.fromJson(json,typeOf);
        return messages;
    }

    // Deserialize a Notification Message Collection
    private List deserializeNotificationMessageCollection(String json){
        // Expects the whole JSON text to be an array of notification objects.
        Type typeOf = new TypeToken<List<NotificationMessage>>(){}.getType();

        List notifications = gson.fromJson(json,typeOf);
        return notifications;
    }

    // Deserialize a Order Collection
    private List deserializeOrderCollection(String json){
        Type typeOf = new TypeToken<List<Order>>(){}.getType();

        List orders = gson.fromJson(json,typeOf);
        return orders;
    }

    // Deserialize an Order Item Collection
    private List deserializeOrderItemCollection(String json){
        // The element type OrderItem comes from this token, which is why each collection needs its
        // own helper.
        Type typeOf = new TypeToken<List<OrderItem>>(){}.getType();

        List orderItems = gson.fromJson(json,typeOf);
        return orderItems;
        
    }

    // Deserialize the ThobeFeatures entity.
    private ThobeFeatures deserializeThobeFeatures(String json){
        // Overwritten before any return, so the method never returns null; a bad input ends in an
        // exception instead.
        ThobeFeatures thobeFeatures = null;

        JsonParser parser = new JsonParser();
        // Parses the text once into a tree; getAsJsonObject throws IllegalStateException if the
        // top level is not an object, for example a bare array.
        JsonObject jsonObject = parser.parse(json).getAsJsonObject();

        thobeFeatures = new ThobeFeatures();

        // get returns null for a missing key, and the next line would then throw
        // NullPointerException; a JSON null value gives JsonNull and getAsJsonArray throws
        // IllegalStateException, so each of the eleven keys must be present and hold an array.
        JsonElement fabricsElement = jsonObject.get("fabrics");
        JsonArray fabricsArray = fabricsElement.getAsJsonArray();
        Type fabricListType = new TypeToken<List<Fabric>>(){}.getType();
        // fromJson on the already parsed subtree converts it without reparsing the text; an empty
        // array yields an empty list.
        List<Fabric> fabrics = gson.fromJson(fabricsArray,fabricListType);
        thobeFeatures.setFabrics(fabrics);

        
        // Each block reads its own key and sets its own field, so the order of the blocks does not
        // change the result; the keys match the ThobeFeatures field names.
        JsonElement buttonsElement = jsonObject.get("buttons");
        JsonArray buttonsArray = buttonsElement.getAsJsonArray();
        Type buttonListType = new TypeToken<List<Button>>(){}.getType();
        List<Button> buttons = gson.fromJson(buttonsArray,buttonListType);
        thobeFeatures.setButtons(buttons);

        JsonElement collarTypesElement = jsonObject.get("collarTypes");
        JsonArray collarTypesArray = collarTypesElement.getAsJsonArray();
        Type collarTypeListType = new TypeToken<List<CollarType>>(){}.getType();
        List<CollarType> collarTypes = gson.fromJson(collarTypesArray,collarTypeListType);
        thobeFeatures.setCollarTypes(collarTypes);

        JsonElement cuffTypesElement = jsonObject.get("cuffTypes");
        JsonArray cuffTypesArray = cuffTypesElement.getAsJsonArray();
        Type cuffTypeListType = new TypeToken<List<CuffType>>(){}.getType();
        List<CuffType> cuffTypes = gson.fromJson(cuffTypesArray,cuffTypeListType);
        thobeFeatures.setCuffTypes(cuffTypes);

        JsonElement fitTypesElement = jsonObject.get("fitTypes");
        JsonArray fitTypesArray = fitTypesElement.getAsJsonArray();
        Type fitTypeListType = new TypeToken<List<FitType>>(){}.getType();
        List<FitType> fitTypes = gson.fromJson(fitTypesArray,fitTypeListType);
        thobeFeatures.setFitTypes(fitTypes);

        JsonElement kaabTypesElement = jsonObject.get("kaabTypes");
        JsonArray kaabTypesArray = kaabTypesElement.getAsJsonArray();
        Type kaabTypeListType = new TypeToken<List<KaabType>>(){}.getType();
        List<KaabType> kaabTypes = gson.fromJson(kaabTypesArray,kaabTypeListType);
        thobeFeatures.setKaabTypes(kaabTypes);

        JsonElement lengthTypesElement = jsonObject.get("lengthTypes");
        JsonArray lengthTypesArray = lengthTypesElement.getAsJsonArray();
        Type lengthTypeListType = new TypeToken<List<LengthType>>(){}.getType();
        List<LengthType> lengthTypes = gson.fromJson(lengthTypesArray,lengthTypeListType);
        thobeFeatures.setLengthTypes(lengthTypes);

        JsonElement stitchTypesElement = jsonObject.get("stitchTypes");
        JsonArray stitchTypesArray = stitchTypesElement.getAsJsonArray();
        Type stitchTypeListType = new TypeToken<List<StitchType>>(){}.getType();
        List<StitchType> stitchTypes = gson.fromJson(stitchTypesArray,stitchTypeListType);
        thobeFeatures.setStitchTypes(stitchTypes);

        JsonElement placketTypesElement = jsonObject.get("placketTypes");
        JsonArray placketTypesArray = placketTypesElement.getAsJsonArray();
        Type placketTypeListType = new TypeToken<List<PlacketType>>(){}.getType();
        List<PlacketType> placketTypes = gson.fromJson(placketTypesArray,placketTypeListType);
        thobeFeatures.setPlacketTypes(placketTypes);

        JsonElement sidePocketTypesElement = jsonObject.get("sidePocketTypes");
        JsonArray sidePocketTypesArray = sidePocketTypesElement.getAsJsonArray();
        Type sidePocketTypeListType = new TypeToken<List<SidePocketType>>(){}.getType();
        List<SidePocketType> sidePocketTypes = gson.fromJson(sidePocketTypesArray,sidePocketTypeListType);
        thobeFeatures.setSidePocketTypes(sidePocketTypes);

        // Any missing key in the blocks above aborts the whole method, so no partially filled
        // ThobeFeatures is ever returned.
        JsonElement frontPocketTypesElement = jsonObject.get("frontPocketTypes");
        JsonArray frontPocketTypesArray = frontPocketTypesElement.getAsJsonArray();
        Type frontPocketTypeListType = new TypeToken<List<FrontPocketType>>(){}.getType();
        List<FrontPocketType> frontPocketTypes = gson.fromJson(frontPocketTypesArray,frontPocketTypeListType);
        thobeFeatures.setFrontPocketTypes(frontPocketTypes);


        // All eleven lists are set when this line is reached.
        return thobeFeatures;
    }

    // Return the Singleton Instance of the Json To Object Deserializer
    public static EvlevioJsonToObjectDeserializer getInstance(){
        // The first call builds the instance and its Gson; later calls return that same object.
        if (instance == null)
            instance = new EvlevioJsonToObjectDeserializer();
        return instance;
    }

    /**
     * Dispatch uses exact class equality, so a subclass of a listed class falls through to plain
     * Gson. For example, deserialize(json, OrderCollection.class) returns a List of Order, not an
     * OrderCollection.
     */
    @Override
    public Object deserialize(String json,Class clazz) {
        // Every branch below assigns this, and only the final Gson branch can leave it null, when
        // Gson itself yields null.
        Object result = null;

        // Check if we are deserializing a list or a bean object.
        // if the class is one of the collections, then deserialize based on type
        // else just use the default gson deserializer.
        if (clazz.equals(ThobeFeatures.class))
            result = this.deserializeThobeFeatures(json);
        else if (clazz.equals(OrderCollection.class))
            result = this.deserializeOrderCollection(json);
        else if (clazz.equals(NotificationMessageCollection.class))
            result = this.deserializeNotificationMessageCollection(json);
        else if (clazz.equals(ImagesCollection.class))
            result = this.deserializeImagesCollection(json);
        else if (clazz.equals(MessageCollection.class))
            result = this.deserializeMessageCollection(json);
        else if (clazz.equals(CustomerCollection.class))
            result = this.deserializeCustomerCollection(json);
        else if (clazz.equals(OrderItemCollection.class))
            result = this.deserializeOrderItemCollection(json);
        else
            result = this.gson.fromJson(json,clazz);
        return result;
    }
}
