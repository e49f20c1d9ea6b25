/*
 * Concrete component that passes its context straight to ComponentBase and adds nothing.
 */
package app.component;

public class DefaultComponent extends ComponentBase {

    DefaultComponent(ComponentContext context){
        super(context);
    }

}
