/*
 * DataObjectRoot is the base for the declaration's data objects. It holds the validator,
 * parameters cast from what the validator returns, an optional parent, and one attribute-list slot
 * per tag. Validating a tag starts with startValidation and ends with endValidation, which stores
 * the validator's result in that tag's slot.
 */
package pelralin.v0;

import pelralin.Parameters;

public class DataObjectRoot
{

	ValidatorImpl _validator;
	Parameters _params;
	DataObjectRoot _parent;
	
	/**
	 * One slot per tag index, indexed by idTag in startValidation and endValidation; a slot stays
	 * null until a validation stores a list in it.
	 */
	Object[] _attribFullList;
	
	public DataObjectRoot(ValidatorImpl validator,DataObjectRoot parent, int count)
	{
		_validator=validator;
		_parent=parent;
		_params=(Parameters)_validator.getParams();
		// A count of zero is raised to one, so the array always has at least slot 0.
		if (count == 0) count=1;
		
		_attribFullList = new Object[count];
		for (int i =0; i < count; i++ )
			 _attribFullList[i]=null;		
	}
	
	public DataObjectRoot(ValidatorImpl validator,DataObjectRoot parent)
		{
		this(validator, parent, 1);
		}
	
	// attribute helping functions
	// for managing the _attribFullList vector
	
	protected void startValidation(int idTag)
	{
		// idTag must be below the slot count; the slot's earlier list, or null, is passed back to
		// the validator.
		_validator.initializeAtribList(_attribFullList[idTag]);
	}	
	
	protected void endValidation(int idTag)
		{
		Object fullList = _validator.finalizeAttribCheck();
		// A null result leaves the slot's previous list in place instead of clearing it.
		if (fullList != null) 
			_attribFullList[idTag] = fullList;
		}
	
	//parameters setup
	public void setParent(DataObjectRoot parent)
		{
		  _parent=parent;
		}
		
	public void setParams()
		{
		  _params=(Parameters)_validator.getParams();
		}

}
