/*
 * Pairs one Order with its list of OrderItem objects in a Serializable bean; both are stored by
 * reference without checks, so either may be null or shared.
 */
package sa.evlevio.thobiapp.beans;

import java.io.Serializable;
import java.util.List;

/**
 * An order with its items, posted together to create both.
 */
public class OrderComposite implements Serializable {

    private Order order;
    private List<OrderItem> orderItems;

    public Order getOrder() {
        return order;
    }

    public void setOrder(Order order) {
        this.order = order;
    }

    public List<OrderItem> getOrderItems() {
        return orderItems;
    }

    public void setOrderItems(List<OrderItem> orderItems) {
        this.orderItems = orderItems;
    }
}
