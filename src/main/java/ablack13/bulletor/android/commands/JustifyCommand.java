/*
 * Builds the script call that sets paragraph alignment and passes it to Command, e.g. CENTER gives
 * Bulletor.styleJustify('justifycenter');.
 */
package ablack13.bulletor.android.commands;

public class JustifyCommand extends Command {

	public enum TYPE
	{
		LEFT("justifyleft"),
		CENTER("justifycenter"),
		RIGHT("justifyright");

		private String name;

		TYPE(String name){
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	public JustifyCommand(TYPE style)
	{
		super("Bulletor.styleJustify('"+style.getName()+"');");
	}
}
