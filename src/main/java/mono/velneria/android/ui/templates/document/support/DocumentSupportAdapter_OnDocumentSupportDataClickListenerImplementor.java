/*
 * Connects a Java click-listener interface to a managed .NET implementation through the Mono for
 * Android runtime: the static block registers the class with its native method table, the
 * constructor activates the managed peer, and each click call is passed to native code.
 */
package mono.velneria.android.ui.templates.document.support;

public class DocumentSupportAdapter_OnDocumentSupportDataClickListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		velneria.android.ui.templates.document.support.DocumentSupportAdapter.OnDocumentSupportDataClickListener
{
	public static final String __md_methods;
	static {
		// Each newline-terminated record pairs a native method name and its JNI signature with the
		// managed handler that serves it.
		__md_methods = 
			"n_onSupportDataClick:(ILkommersant/android/ui/templates/document/support/DocumentSupportData;)V:GetOnSupportDataClick_ILkommersant_android_ui_templates_document_support_DocumentSupportData_Handler:Velneria.Android.UI.Templates.Document.Support.DocumentSupportAdapter/IOnDocumentSupportDataClickListenerInvoker, Velneria.AndroidUI.Binding\n" +
			"";
		mono.android.Runtime.register ("Velneria.Android.UI.Templates.Document.Support.DocumentSupportAdapter+IOnDocumentSupportDataClickListenerImplementor, Velneria.AndroidUI.Binding, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", DocumentSupportAdapter_OnDocumentSupportDataClickListenerImplementor.class, __md_methods);
	}
	
	
	public DocumentSupportAdapter_OnDocumentSupportDataClickListenerImplementor () throws java.lang.Throwable
	{
		super ();
		// Only an exact instance of this class activates the managed peer here; subclasses skip
		// this call.
		if (getClass () == DocumentSupportAdapter_OnDocumentSupportDataClickListenerImplementor.class)
			mono.android.TypeManager.Activate ("Velneria.Android.UI.Templates.Document.Support.DocumentSupportAdapter+IOnDocumentSupportDataClickListenerImplementor, Velneria.AndroidUI.Binding, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
	}
	
	
	public void onSupportDataClick (int p0, velneria.android.ui.templates.document.support.DocumentSupportData p1)
	{
		// Passes both arguments unchanged to the managed handler.
		n_onSupportDataClick (p0, p1);
	}
	
	private native void n_onSupportDataClick (int p0, velneria.android.ui.templates.document.support.DocumentSupportData p1);
	
	/**
	 * Created lazily on the first add; each listed object stays reachable, so it cannot be
	 * garbage-collected until cleared.
	 */
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}
	
	public void monodroidClearReferences ()
	{
		// Does nothing if no reference was ever added.
		if (refList != null)
			refList.clear ();
	}
}
